package com.qualara.ae.security;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * An immutable set of permissions.
 */
public final class Permissions implements Iterable<Permission>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Permissions EMPTY = new Permissions(new TreeSet<Permission>());

	private final Set<Permission> permissions;

	private Permissions(TreeSet<Permission> permissions) {
		this.permissions = Collections.unmodifiableSet(permissions);
	}

	public static Permissions empty() {
		return EMPTY;
	}

	public static Permissions of(Permission... permissions) {
		return new Permissions(new TreeSet<Permission>(Arrays.asList(permissions)));
	}

	public static Permissions of(Set<Permission> permissions) {
		return new Permissions(new TreeSet<Permission>(permissions));
	}

	/** The union of the given sets. */
	public static Permissions of(Permissions... sets) {
		TreeSet<Permission> all = new TreeSet<Permission>();
		for (Permissions set : sets) {
			all.addAll(set.permissions);
		}
		return new Permissions(all);
	}

	/** These permissions with those of the given roles added. */
	public Permissions withRoles(Role... roles) {
		TreeSet<Permission> all = new TreeSet<Permission>(permissions);
		for (Role role : roles) {
			all.addAll(role.getPermissions().permissions);
		}
		return new Permissions(all);
	}

	/** True when every permission of the other set is held here. */
	public boolean implies(Permissions other) {
		return permissions.containsAll(other.permissions);
	}

	/** True when at least one permission of the other set is held here. */
	public boolean impliesAny(Permissions other) {
		for (Permission p : other.permissions) {
			if (permissions.contains(p)) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return permissions.isEmpty();
	}

	@Override
	public Iterator<Permission> iterator() {
		return permissions.iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Permissions && permissions.equals(((Permissions) o).permissions);
	}

	@Override
	public int hashCode() {
		return permissions.hashCode();
	}

	@Override
	public String toString() {
		return permissions.toString();
	}
}
