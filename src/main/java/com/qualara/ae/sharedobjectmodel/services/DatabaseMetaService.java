package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.security.User;

import java.util.Collection;
import java.util.Map;

/**
 * Registry of the builders that describe the databases of a kind of data source ("sql",
 * "geospatial", ...): their databases and tables, each as a map of properties.
 */
public interface DatabaseMetaService {

	void registerMetaBuilder(String id, MetaBuilder builder);

	MetaBuilder unregisterMetaBuilder(String id);

	/** The builder registered under the id, or null. */
	MetaBuilder getMetaBuilder(String id);

	interface MetaBuilder {

		/** The databases that the connection properties lead to, as seen by the user. */
		Collection<Database> build(Map<String, String> props, User user);

		/** Whether the properties are enough to build from. */
		boolean isConfigured(Map<String, String> props);
	}

	interface Database {

		Map<String, String> getProperties();

		Collection<Table> getTables();
	}

	interface Table {

		Map<String, String> getProperties();
	}
}
