package com.qualara.ae.client.meta;

import java.util.Map;

/**
 * A project, with its system attributes as the store keeps them.
 */
public class ProjectInfo {

	/** System attribute: how many committed versions the cleanup keeps; 0 or less keeps all. */
	public static final String VERSIONS_TO_KEEP = "versionsToKeep";

	protected String name;
	protected Map<String, String> systemAttributes;

	public String getName() {
		return name;
	}

	/** The versions to keep; 0 (keep all) when the attribute is absent or not a number. */
	public int getNumberOfVersionsToKeep() {
		String value = systemAttributes != null ? systemAttributes.get(VERSIONS_TO_KEEP) : null;
		try {
			return value != null ? Integer.parseInt(value.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
