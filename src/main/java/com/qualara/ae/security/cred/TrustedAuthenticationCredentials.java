/*
 * Holds a consumer, user name, display name and trusted source given at construction and returns
 * each unchanged through getters, with the user name serving as the entity name.
 */
package com.qualara.ae.security.cred;

import com.qualara.ae.security.Consumer;

public class TrustedAuthenticationCredentials implements Credentials {
	/**
	 * These fields have package access, so other code in this package can read or replace them
	 * directly.
	 */
	Consumer ivConsumer;
	String ivUsername;
	String ivDisplayName;
	String ivTrustedSource;
	
	public TrustedAuthenticationCredentials(Consumer consumer, String username, String displayName, String trustedSource){
		ivConsumer = consumer;
		ivUsername = username;
		ivDisplayName = displayName;
		ivTrustedSource = trustedSource;
	}
	@Override
	public String getEntityName() {
		return ivUsername;
	}

	@Override
	public Consumer getConsumer() {
		return ivConsumer;
	}
	
	public String getTrustedSource(){
		return ivTrustedSource;
	}
	
	public String getDisplayName(){
		return ivDisplayName;
	}
}
