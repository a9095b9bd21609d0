package com.qualara.ae.security.provider;

import com.qualara.ae.security.User;
import com.qualara.ae.security.cred.Credentials;

import java.util.Iterator;

/**
 * Checks credentials against a user directory and gives the logged-in user with its groups.
 */
public interface AuthenticationProvider {

	void init(SecurityProviderConfiguration config);

	SecurityProviderConfiguration getConfiguration();

	/**
	 * @return the user with its groups
	 * @throws com.qualara.ae.client.exception.SecurityApiException when the credentials are refused
	 */
	User login(Credentials creds);

	/** As {@link #login(Credentials)}, refusing also a user the matcher does not accept. */
	User login(Credentials creds, Matcher matcher);

	/** The users whose name matches the pattern ({@code *} matches any characters). */
	Iterator<User> search(String search);

	void logout(User user);

	/**
	 * Sets the password the user logs in with.
	 * @throws com.qualara.ae.client.exception.SecurityApiException when the directory refuses the change
	 */
	void setPassword(String userName, String password);

	void close();
}
