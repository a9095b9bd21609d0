package com.qualara.ae.security.provider;

import com.qualara.ae.security.User;

/**
 * An extra condition a user must meet to be logged in.
 */
public interface Matcher {

	boolean matches(User user);
}
