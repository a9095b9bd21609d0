package com.qualara.ae.asl.compiler.terms.codegen.struct;

import java.util.Objects;

/**
 * The data source a part of an execution plan reads, by name.
 */
public class DataSourceInfo {
	private final String name;

	public DataSourceInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataSourceInfo && Objects.equals(name, ((DataSourceInfo) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
