package com.qualara.ae.asl.compiler.terms.codegen;

/**
 * A part of an execution plan that names the data cache environment it runs in.
 */
public interface EnvironmentAware {
	String getDataCacheEnvName();

	void setDataCacheEnvName(String dataCacheEnvName);
}
