package com.qualara.ae.componentframework.analytic;

/**
 * A component's input or output container: its id in the execution and its file.
 */
public class Container {

	private final String id;
	private final String path;

	public Container(String id, String path) {
		this.id = id;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
