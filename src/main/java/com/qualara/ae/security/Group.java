package com.qualara.ae.security;

import java.io.Serializable;

/**
 * A group a user belongs to; groups are equal by name.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Group && name.equals(((Group) o).name);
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
