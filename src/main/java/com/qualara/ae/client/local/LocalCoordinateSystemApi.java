/*
 * Stores the user and locale given to its constructor in final fields; the class declares nothing
 * else beyond that constructor.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.CoordinateSystemApi;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * The in-process CoordinateSystemApi of one user.
 */
public class LocalCoordinateSystemApi implements CoordinateSystemApi {

	private final User user;
	private final Locale locale;

	public LocalCoordinateSystemApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}
}
