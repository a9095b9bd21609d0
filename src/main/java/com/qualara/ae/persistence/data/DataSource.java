package com.qualara.ae.persistence.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A data source as the stores know it: its name, whether everyone may use it, and its attributes
 * (those users set and those the system keeps).
 */
public class DataSource {

	private final String name;
	private final boolean isPublic;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final Map<String, String> systemAttributes = new HashMap<String, String>();

	public DataSource(String name, boolean isPublic) {
		this.name = name;
		this.isPublic = isPublic;
	}

	public String getName() {
		return name;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Map<String, String> getSystemAttributes() {
		return systemAttributes;
	}
}
