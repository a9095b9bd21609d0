package com.qualara.ae.client.meta;

/**
 * A file of a data source: its path and the input specification (JSON: the parser and its
 * settings) it is read with.
 */
public class PathInfo {
	private final String path;
	private String inputSpecification;

	public PathInfo(String path) {
		this.path = path;
	}

	public PathInfo withInputSpecification(String inputSpecification) {
		this.inputSpecification = inputSpecification;
		return this;
	}

	public String getPath() {
		return path;
	}

	public String getInputSpecification() {
		return inputSpecification;
	}
}
