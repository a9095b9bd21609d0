/*
 * Keeps the user and locale it was built with in final fields and declares no other members.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.HealthApi;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * The in-process HealthApi of one user.
 */
public class LocalHealthApi implements HealthApi {

	private final User user;
	private final Locale locale;

	public LocalHealthApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}
}
