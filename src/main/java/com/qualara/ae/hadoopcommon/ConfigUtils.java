package com.qualara.ae.hadoopcommon;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

/**
 * Builds the Hadoop configuration of the server from the files {@link ConfigLocator} finds.
 */
public final class ConfigUtils {

	private ConfigUtils() {
	}

	/** The Hadoop defaults overlaid by every Hadoop config file found, in the order found. */
	public static Configuration buildConfiguration() {
		Configuration configuration = new Configuration();
		for (File file : ConfigLocator.find(ConfigLocator.Component.HADOOP)) {
			configuration.addResource(new Path(file.toURI()));
		}
		return configuration;
	}
}
