package com.qualara.ae.security;

import java.io.Serializable;

/**
 * A consumer (tenant) of the server: every user belongs to one.
 */
public class Consumer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Consumer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Consumer && java.util.Objects.equals(name, ((Consumer) o).name);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
