package com.qualara.ae.client.meta;

/**
 * A component or director deployed in the engine.
 */
public interface Component {

	String getModuleId();

	String getComponentId();

	String getVendor();

	String getVersion();
}
