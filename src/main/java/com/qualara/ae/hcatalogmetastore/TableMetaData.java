/*
 * Mutable holder for one metastore table: its parameters, SerDe parameters, columns, partition
 * columns, table type, location and the raw Hive Table. It is filled by chained with-setters that
 * each return this, and only the location and schema have getters.
 */
package com.qualara.ae.hcatalogmetastore;

import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.Table;

/**
 * What the metastore holds about one table.
 */
public class TableMetaData {

	private Map<String, String> tableParameters;
	private Map<String, String> serDeParameters;
	private List<FieldSchema> schema;
	private List<FieldSchema> partitions;
	private HCatalogMetaData.TableType tableType;
	private String location;
	/**
	 * The raw Table is kept beside the values taken from it.
	 */
	private Table table;

	/**
	 * The caller's map is stored as given, not copied, so later changes to it show through here.
	 */
	public TableMetaData withTableParameters(Map<String, String> tableParameters) {
		this.tableParameters = tableParameters;
		return this;
	}

	public TableMetaData withSerDeParameters(Map<String, String> serDeParameters) {
		this.serDeParameters = serDeParameters;
		return this;
	}

	public TableMetaData withSchema(List<FieldSchema> schema) {
		this.schema = schema;
		return this;
	}

	public TableMetaData withPartitions(List<FieldSchema> partitions) {
		this.partitions = partitions;
		return this;
	}

	public TableMetaData withTableType(HCatalogMetaData.TableType tableType) {
		this.tableType = tableType;
		return this;
	}

	public TableMetaData withLocation(String location) {
		this.location = location;
		return this;
	}

	public TableMetaData withTable(Table table) {
		this.table = table;
		return this;
	}

	/**
	 * Null until withLocation has been called.
	 */
	public String getLocation() {
		return location;
	}

	/** The columns, partition columns included. */
	public List<FieldSchema> getSchema() {
		return schema;
	}

}
