/*
 * Stand-in for the IBM JSON4J class com.ibm.json.java.JSON (not served on Maven Central): parses
 * JSON text into JSONObject / JSONArray through json-smart.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

public class JSON {

	public static Object parse(String json) throws IOException {
		try {
			return convert(new JSONParser(JSONParser.MODE_RFC4627).parse(json));
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	public static Object parse(Reader reader) throws IOException {
		try {
			return convert(new JSONParser(JSONParser.MODE_RFC4627).parse(reader));
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	public static Object parse(InputStream stream) throws IOException {
		return parse(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	static Object convert(Object o) {
		if (o instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				obj.put(e.getKey(), convert(e.getValue()));
			}
			return obj;
		}
		if (o instanceof List) {
			JSONArray arr = new JSONArray();
			for (Object e : (List<Object>) o) {
				arr.add(convert(e));
			}
			return arr;
		}
		// A top-level string, number, boolean or null is returned as is from parse here; JSON4J's
		// parse returns a JSONArtifact, only ever an object or array.
		return o;
	}
}
