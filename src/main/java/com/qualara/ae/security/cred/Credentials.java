package com.qualara.ae.security.cred;

import com.qualara.ae.security.Consumer;

/**
 * What a user presents to log in to an authentication provider.
 */
public interface Credentials {

	/** The name of the user (or service) logging in, or null when the credentials carry none. */
	String getEntityName();

	Consumer getConsumer();

	/** The source vouching for the credentials, or null. */
	String getTrustedSource();
}
