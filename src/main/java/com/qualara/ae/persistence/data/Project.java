package com.qualara.ae.persistence.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A project as the stores know it: its name and the attributes the system keeps for it.
 */
public class Project {

	private final String name;
	private final Map<String, String> systemAttributes = new HashMap<String, String>();

	public Project(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getSystemAttributes() {
		return systemAttributes;
	}
}
