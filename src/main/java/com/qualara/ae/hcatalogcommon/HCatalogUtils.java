package com.qualara.ae.hcatalogcommon;

import java.util.Map;

import org.apache.hadoop.conf.Configuration;

/**
 * Helpers shared by the HCatalog parts.
 */
public final class HCatalogUtils {

	private HCatalogUtils() {
	}

	/** Copies the metastore settings (the {@link HCatalogProperty} keys) that are set into the map. */
	public static void mergeConfiguration(Configuration configuration, Map<String, String> target) {
		for (String name : HCatalogProperty.getPropertyNames()) {
			String value = configuration.get(name);
			if (value != null) {
				target.put(name, value);
			}
		}
	}
}
