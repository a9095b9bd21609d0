package com.qualara.ae.client.meta;

/**
 * A user or group of a consumer.
 */
public class Principal {

	private final String name;
	private final PrincipalKind kind;

	public Principal(String name, PrincipalKind kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public PrincipalKind getKind() {
		return kind;
	}
}
