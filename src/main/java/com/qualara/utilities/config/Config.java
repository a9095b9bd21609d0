package com.qualara.utilities.config;

import java.util.Properties;

/**
 * The server's settings: loaded once by the start, read everywhere by key.
 */
public final class Config {

	private static volatile Properties props = new Properties();

	private Config() {
	}

	/**
	 * Replaces the settings with the given properties (their defaults included).
	 */
	public static void load(Properties properties) {
		Properties copy = new Properties();
		for (String name : properties.stringPropertyNames()) {
			copy.setProperty(name, properties.getProperty(name));
		}
		props = copy;
	}

	public static String getString(String key) {
		return props.getProperty(key);
	}

	public static String getString(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public static Integer getInt(String key) {
		String value = getString(key);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public static int getInt(String key, int defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static Long getLong(String key) {
		String value = getString(key);
		return value == null ? null : Long.valueOf(value.trim());
	}

	public static long getLong(String key, long defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}

	public static Boolean getBoolean(String key) {
		String value = getString(key);
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
