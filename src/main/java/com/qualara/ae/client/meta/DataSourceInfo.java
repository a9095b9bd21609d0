package com.qualara.ae.client.meta;

import java.util.List;

/**
 * A data source to create: its name, the path of its data model, and its files.
 */
public class DataSourceInfo {
	private final String name;
	private String dataModel;
	private List<PathInfo> dataSourceFiles;

	public DataSourceInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDataModel() {
		return dataModel;
	}

	public void setDataModel(String dataModel) {
		this.dataModel = dataModel;
	}

	public List<PathInfo> getDataSourceFiles() {
		return dataSourceFiles;
	}

	public void setDataSourceFiles(List<PathInfo> dataSourceFiles) {
		this.dataSourceFiles = dataSourceFiles;
	}
}
