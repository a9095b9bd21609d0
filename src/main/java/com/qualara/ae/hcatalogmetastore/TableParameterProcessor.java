package com.qualara.ae.hcatalogmetastore;

import java.util.Map;

import org.apache.hadoop.hive.metastore.api.Table;

/**
 * Gives the properties listed with a table of one storage type.
 */
public interface TableParameterProcessor {

	Map<String, String> extractProperties(Table table);
}
