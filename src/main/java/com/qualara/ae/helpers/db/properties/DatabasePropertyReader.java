package com.qualara.ae.helpers.db.properties;

import java.util.Map;

/**
 * A database kind found among the JDBC settings files: its name and whether it takes single sign-on.
 */
public interface DatabasePropertyReader {

	String getName();

	boolean getSupportSSO();

	boolean isConfigured();

	Map<String, String> getProperties();
}
