package com.qualara.ae.client.meta;

/**
 * A role a principal holds, by name.
 */
public class RoleInfo {
	private final String name;

	public RoleInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
