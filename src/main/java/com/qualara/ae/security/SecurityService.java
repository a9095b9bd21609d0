package com.qualara.ae.security;

/**
 * Checks a user against the stores and gives it its permissions.
 */
public interface SecurityService {

	/** The user with its consumer checked and its permissions set. */
	User secure(User user);

	Permissions getUserPermissions(User user);
}
