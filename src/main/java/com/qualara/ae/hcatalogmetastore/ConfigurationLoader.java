package com.qualara.ae.hcatalogmetastore;

import com.qualara.ae.hadoopcommon.ConfigLocator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

/**
 * Reads the name/value pairs of a component's configuration files, as {@link ConfigLocator} finds them.
 */
public final class ConfigurationLoader {

	private ConfigurationLoader() {
	}

	/** The properties the files set, later files over earlier ones; empty when none is found. */
	public static Map<String, String> load(ConfigLocator.Component component) {
		Configuration configuration = new Configuration(false);
		for (File file : ConfigLocator.find(component)) {
			configuration.addResource(new Path(file.toURI()));
		}
		Map<String, String> result = new HashMap<>();
		for (Map.Entry<String, String> entry : configuration) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
