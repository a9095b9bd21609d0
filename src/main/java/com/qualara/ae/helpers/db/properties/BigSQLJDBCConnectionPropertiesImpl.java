/*
 * Builds BigSQL connection settings exactly as the base class does. It overrides nothing, so every
 * rule comes from JDBCConnectionPropertiesImpl.
 */
package com.qualara.ae.helpers.db.properties;

import java.util.Map;
import java.util.Properties;

/**
 * BigSQL: the DB2 settings.
 */
class BigSQLJDBCConnectionPropertiesImpl extends JDBCConnectionPropertiesImpl {

	public BigSQLJDBCConnectionPropertiesImpl(String databaseName, Properties props, Map<String, String> nameValuePairs) {
		super(databaseName, props, nameValuePairs);
	}
}
