package com.qualara.ae.taclient.service;

import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;

import java.util.Locale;

/**
 * Provides text-analytics clients bound to a given user and locale.
 */
public interface LocalTaClientService {

	LocalTaClient getClient(User user, Locale locale);
}
