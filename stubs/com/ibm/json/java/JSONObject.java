/*
 * Stand-in for the IBM JSON4J class com.ibm.json.java.JSONObject (not served on Maven Central): a
 * map that writes itself as JSON through json-smart.
 */
package com.ibm.json.java;

import java.util.LinkedHashMap;

import net.minidev.json.JSONValue;

public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String serialize() {
		return JSONValue.toJSONString(this);
	}
}
