package com.qualara.ae.security;

import com.qualara.utilities.thread.ThreadScope;

/**
 * The user the current thread works for.
 */
public final class UserScope extends ThreadScope<User> {

	private static final UserScope INSTANCE = new UserScope();

	private UserScope() {
	}

	public static UserScope get() {
		return INSTANCE;
	}
}
