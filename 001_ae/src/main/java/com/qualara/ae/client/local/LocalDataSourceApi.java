package com.qualara.ae.client.local;

import com.qualara.ae.client.DataSourceApi;
import com.qualara.ae.security.User;

import java.util.Locale;

/**
 * The in-process DataSourceApi of one user.
 */
public class LocalDataSourceApi implements DataSourceApi {

	private final User user;
	private final Locale locale;

	public LocalDataSourceApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}
}
