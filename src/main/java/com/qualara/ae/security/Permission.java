/*
 * Wraps a permission name as a value: ordering, equality, hash code and text all come from the
 * name alone, so same-named instances are interchangeable.
 */
package com.qualara.ae.security;

import java.io.Serializable;

/**
 * One named permission, such as {@code MANAGE.DATASOURCE}.
 */
public class Permission implements Comparable<Permission>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Permission o) {
		// Name order keeps the tree sets inside Permissions sorted; a null name throws here.
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Permission && name.equals(((Permission) o).name);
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
