package com.qualara.ae.aslhelpers;

import com.ibm.json.java.JSONObject;

/**
 * A container an ASL function reads or writes, by its type and name.
 */
public class AslContainer {

	private final String type;
	private final String name;

	AslContainer(String type, String name) {
		this.type = type;
		this.name = name;
	}

	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("type", type);
		o.put("name", name);
		return o;
	}
}
