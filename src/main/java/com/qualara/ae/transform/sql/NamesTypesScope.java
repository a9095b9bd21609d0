package com.qualara.ae.transform.sql;

import com.qualara.utilities.thread.ThreadScope;

import java.util.Map;

/**
 * The names and types (name to type) given out while one SQL program is made, bound to the thread
 * that makes it.
 */
public final class NamesTypesScope {

	private static final ThreadScope<Map<String, String>> SCOPE = new ThreadScope<Map<String, String>>();

	private NamesTypesScope() {
	}

	public static ThreadScope<Map<String, String>> get() {
		return SCOPE;
	}
}
