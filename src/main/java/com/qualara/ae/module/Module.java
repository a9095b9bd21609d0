package com.qualara.ae.module;

/**
 * A part of the server: booting it registers its services with the ServiceRegistrar.
 */
public interface Module {

	void boot();

	ModuleDescriptor getModuleDescriptor();
}
