/*
 * Pairs a role name with the Permissions it grants; only the name counts for ordering, equality,
 * hash code and text, and Permissions.withRoles reads the grants.
 */
package com.qualara.ae.security;

import java.io.Serializable;

/**
 * A named role and the permissions it grants.
 */
public class Role implements Comparable<Role>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Permissions permissions;

	/**
	 * A name-only role grants nothing, holding the shared empty set.
	 */
	public Role(String name) {
		this(name, Permissions.empty());
	}

	public Role(String name, Permissions permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	@Override
	public int compareTo(Role o) {
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object o) {
		// Roles with the same name but different grants are equal.
		return o instanceof Role && name.equals(((Role) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
