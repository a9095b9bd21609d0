/*
 * Pairs a consumer's name with its principals in two final fields, with no checks on either.
 */
package com.qualara.ae.client.meta;

import java.util.Collection;

/**
 * A consumer and its principals.
 */
public class ConsumerInfo {

	private final String name;
	private final Collection<Principal> principals;

	public ConsumerInfo(String name, Collection<Principal> principals) {
		this.name = name;
		// The collection is kept as passed, so later changes by the caller show through
		// getPrincipals.
		this.principals = principals;
	}

	public String getName() {
		return name;
	}

	public Collection<Principal> getPrincipals() {
		return principals;
	}
}
