package com.qualara.ae.client.service;

import com.qualara.ae.client.ApiStub;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * Provides client stubs bound to a given user and locale.
 */
public interface LocalClientService {

	/**
	 * Get a client stub for the given user and locale.
	 * 
	 * @return client stub
	 */
	public ApiStub getClient(User user, Locale locale);
	
	

}
