package com.qualara.utilities.config;

import java.util.Properties;

/**
 * The server's settings: loaded once by the start, read everywhere by key.
 */
public final class Config {

	private static volatile Properties props = new Properties();

	/** Settings of the current thread only, read before the server's (see {@link #loadForThread}). */
	private static final ThreadLocal<Properties> threadProps = new ThreadLocal<Properties>();

	private Config() {
	}

	/**
	 * Replaces the settings with the given properties (their defaults included).
	 */
	public static void load(Properties properties) {
		props = copy(properties);
	}

	/**
	 * Gives the current thread the given properties over the server's settings, which stay as they
	 * are: a map-reduce task runs in the server's process and reads its job's properties so.
	 */
	public static void loadForThread(Properties properties) {
		threadProps.set(copy(properties));
	}

	private static Properties copy(Properties properties) {
		Properties copy = new Properties();
		for (String name : properties.stringPropertyNames()) {
			copy.setProperty(name, properties.getProperty(name));
		}
		return copy;
	}

	public static String getString(String key) {
		Properties own = threadProps.get();
		String value = own == null ? null : own.getProperty(key);
		return value != null ? value : props.getProperty(key);
	}

	public static String getString(String key, String defaultValue) {
		String value = getString(key);
		return value != null ? value : defaultValue;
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
