/*
 * Identifies the table to describe: configuration, database, table name and filter.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.Map;

public interface HCatalogSchemaProviderContext {

	Map<String, String> getConfiguration();

	String getDatabase();

	String getTableName();

	String getFilter();
}
