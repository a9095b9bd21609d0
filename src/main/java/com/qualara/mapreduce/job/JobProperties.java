/*
 * Keeps job settings as strings in the order their keys were first put, with typed getters that
 * parse the text on each read. Putting null drops the key. Iteration yields a new Pair for each
 * entry in that same order.
 */
package com.qualara.mapreduce.job;

import com.qualara.mapreduce.Pair;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The string settings of a job, handed to its tasks. Values of other types are kept as their
 * string form.
 */
public class JobProperties implements Iterable<Pair<String, String>>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps first-insertion order, and putting an existing key again keeps its
	 * place.
	 */
	private final Map<String, String> props = new LinkedHashMap<String, String>();

	public String get(String key) {
		return props.get(key);
	}

	public String get(String key, String defaultValue) {
		String v = props.get(key);
		return v != null ? v : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		String v = props.get(key);
		// An absent or blank value gives the default. Otherwise the trimmed text is parsed, so " 7
		// " gives 7 and "x" throws NumberFormatException.
		return v == null || v.trim().isEmpty() ? defaultValue : Integer.parseInt(v.trim());
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String v = props.get(key);
		// Unlike getInt, this never throws on bad text: anything but "true" in any case gives
		// false, so "yes" is false.
		return v == null || v.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(v.trim());
	}

	public void put(String key, String value) {
		// Removing rather than storing null means get never finds a stored null.
		if (value == null)
			props.remove(key);
		else
			props.put(key, value);
	}

	/**
	 * Stores the value's string form, so 3 becomes "3".
	 */
	public void put(String key, Object value) {
		put(key, value == null ? null : String.valueOf(value));
	}

	public void putAll(Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet())
			put(e.getKey(), e.getValue());
	}

	public int size() {
		return props.size();
	}

	@Override
	public Iterator<Pair<String, String>> iterator() {
		final Iterator<Map.Entry<String, String>> it = props.entrySet().iterator();
		return new Iterator<Pair<String, String>>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Pair<String, String> next() {
				Map.Entry<String, String> e = it.next();
				return new Pair<String, String>(e.getKey(), e.getValue());
			}
		};
	}

	@Override
	public String toString() {
		return props.toString();
	}
}
