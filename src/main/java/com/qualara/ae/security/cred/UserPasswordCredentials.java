/*
 * Carries a consumer, user name, password and optional trusted source given at construction and
 * returns them unchanged, with the user name serving as the entity name.
 */
package com.qualara.ae.security.cred;

import com.qualara.ae.security.Consumer;

public class UserPasswordCredentials implements Credentials {
	private Consumer consumer;
	private String userName;
	private String password;
	/**
	 * Stays null when the three-argument constructor is used, so getTrustedSource returns null in
	 * that case.
	 */
	private String trustedSource = null;
	
	/**
	 * Constructor
	 * @param consumer
	 * @param userName
	 * @param password
	 */
	public UserPasswordCredentials(Consumer consumer, String userName, String password){
		this.consumer = consumer;
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Same as the three-argument form but also records the trusted source.
	 */
	public UserPasswordCredentials(Consumer consumer, String userName, String password, String trustedSource){
		this.consumer = consumer;
		this.userName = userName;
		this.password = password;
		this.trustedSource = trustedSource;
	}
	

	/* (non-Javadoc)
	 * @see com.qualara.ae.security.cred.Credentials#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return userName;
	}
	
	public String getPassword(){
		return password;
	}


	@Override
	public Consumer getConsumer() {
		return consumer;
	}


	@Override
	public String getTrustedSource() {
		return trustedSource;
	}

}
