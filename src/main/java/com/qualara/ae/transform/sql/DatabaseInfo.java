package com.qualara.ae.transform.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * The connection settings (db.*) of the database a push-back runs in; two are equal when their
 * settings are.
 */
public class DatabaseInfo {

	private final Map<String, String> properties = new HashMap<String, String>();

	public DatabaseInfo() {
	}

	public DatabaseInfo(Map<String, String> properties) {
		putAll(properties);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void putAll(Map<String, String> values) {
		properties.putAll(values);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DatabaseInfo && properties.equals(((DatabaseInfo) o).properties);
	}

	@Override
	public int hashCode() {
		return properties.hashCode();
	}
}
