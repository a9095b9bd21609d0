/*
 * Stores the given user and locale in final fields; the constructor is the only other member it
 * declares.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.NativeFileApi;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * The in-process NativeFileApi of one user.
 */
public class LocalNativeFileApi implements NativeFileApi {

	private final User user;
	private final Locale locale;

	public LocalNativeFileApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}
}
