/*
 * Uses the "jdbcurl-ssl" URL from the settings only when db.ssl is true, no Kerberos Subject is
 * present and that URL exists; otherwise the base class's URL.
 */
package com.qualara.ae.helpers.db.properties;

import java.util.Map;
import java.util.Properties;

/**
 * dashDB: the SSL URL when db.ssl is true.
 */
class DashDBJDBCConnectionPropertiesImpl extends JDBCConnectionPropertiesImpl {

	private final boolean ssl;

	public DashDBJDBCConnectionPropertiesImpl(String databaseName, Properties props, Map<String, String> nameValuePairs) {
		super(databaseName, props, nameValuePairs);
		// parseBoolean gives false for a missing value or anything other than "true" in any case,
		// so an absent db.ssl means no SSL.
		ssl = Boolean.parseBoolean(nameValuePairs.get("db.ssl"));
	}

	@Override
	public String getUrl() {
		String url = properties.getProperty("jdbcurl-ssl");
		return ssl && getJavaSubjectforUser() == null && url != null ? url : super.getUrl();
	}
}
