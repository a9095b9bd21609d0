package com.qualara.ae.client.meta;

/**
 * What a principal of a consumer is.
 */
public enum PrincipalKind {
	USER, GROUP
}
