package com.qualara.ae.aslhelpers;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.List;

import net.minidev.json.JSONValue;

/**
 * One call of an ASL function in a program: its name, its configuration (one JSON object, or a
 * list of them) and the function whose output it reads, if any.
 */
public class AslFunction {

	private final String name;
	private final Object config;
	private final AslFunction input;

	AslFunction(String name, Object config, AslFunction input) {
		this.name = name;
		this.config = config;
		this.input = input;
	}

	AslFunction getInput() {
		return input;
	}

	/** The call as ASL text, e.g. {@code read({"dataSource":"ds"})}. */
	String toASLText() {
		return name + "(" + JSONValue.toJSONString(config) + ")";
	}

	/** The configuration with the containers the function reads and writes added to it. */
	static JSONObject withContainers(JSONObject config, List<AslContainer> inputs, List<AslContainer> outputs) {
		JSONObject conf = new JSONObject();
		if (config != null) {
			conf.putAll(config);
		}
		if (inputs != null) {
			conf.put("inputContainers", toJson(inputs));
		}
		if (outputs != null) {
			conf.put("outputContainers", toJson(outputs));
		}
		return conf;
	}

	private static JSONArray toJson(List<AslContainer> containers) {
		JSONArray a = new JSONArray();
		for (AslContainer c : containers) {
			a.add(c.toJson());
		}
		return a;
	}
}
