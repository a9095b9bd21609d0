/*
 * With db.orcl.connecttype "sid" in any case, takes the "jdbcurl-sid" URL, or
 * "jdbcurl-sid-kerberos" when a Subject exists; if that key is missing or empty, the base URL is
 * used.
 */
package com.qualara.ae.helpers.db.properties;

import java.util.Map;
import java.util.Properties;

/**
 * Oracle: connects by service name, or by SID when db.orcl.connecttype is "sid".
 */
class OracleJDBCConnectionPropertiesImpl extends JDBCConnectionPropertiesImpl {

	private final boolean sid;

	public OracleJDBCConnectionPropertiesImpl(String databaseName, Properties props, Map<String, String> nameValuePairs) {
		super(databaseName, props, nameValuePairs);
		sid = "sid".equalsIgnoreCase(nameValuePairs.get("db.orcl.connecttype"));
	}

	@Override
	public String getUrl() {
		if (!sid) {
			return super.getUrl();
		}
		String url = properties.getProperty(getJavaSubjectforUser() != null ? "jdbcurl-sid-kerberos" : "jdbcurl-sid");
		// For example, sid is set, there is no Subject and no "jdbcurl-sid" key, so super.getUrl()
		// is returned.
		return url == null || url.isEmpty() ? super.getUrl() : url;
	}
}
