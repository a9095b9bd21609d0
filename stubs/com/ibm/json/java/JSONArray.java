/*
 * Stand-in for the IBM JSON4J class com.ibm.json.java.JSONArray (not served on Maven Central): a
 * list that writes itself as JSON through json-smart.
 */
package com.ibm.json.java;

import java.util.ArrayList;

import net.minidev.json.JSONValue;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public String serialize() {
		return JSONValue.toJSONString(this);
	}
}
