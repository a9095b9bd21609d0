package com.qualara.ae.module;

/**
 * Describes a module; its name is the one listed in the ae.modules setting.
 */
public interface ModuleDescriptor {

	String getModuleName();

	String getVendor();

	String getVersion();

	String getBuild();

	String getCopyright();
}
