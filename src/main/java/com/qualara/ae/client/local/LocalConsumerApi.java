/*
 * Keeps the user and locale it was built with in final fields and declares no other members.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.ConsumerApi;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * The in-process ConsumerApi of one user.
 */
public class LocalConsumerApi implements ConsumerApi {

	private final User user;
	private final Locale locale;

	public LocalConsumerApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}
}
