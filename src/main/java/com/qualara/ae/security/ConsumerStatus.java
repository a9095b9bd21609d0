package com.qualara.ae.security;

/**
 * Whether a consumer may use the server.
 */
public enum ConsumerStatus {
	ACTIVE, INACTIVE
}
