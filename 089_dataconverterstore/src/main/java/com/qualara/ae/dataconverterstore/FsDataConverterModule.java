/*
 * Registers a file-system-backed DataConverterStore with the shared ServiceRegistrar when the
 * module boots, and removes it on release, so boot must come before release.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule {
	
	public void boot() {
		ServiceRegistrar.get().registerService(DataConverterStore.class,
											   new FileSystemDataConverterStore());
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor with constant values.
		return new ModuleDescriptor() {
			public String getModuleName() { return "fsdataconverterstore"; }
			public String getVendor() { return "Northwind Labs"; }
			public String getVersion() { return "2.0.0.1"; }
			public String getBuild() { return "46"; }
			public String getCopyright() { return "(c) Copyright Northwind Labs 2012"; }
		};
	}

	public void release() {
		// Removal uses the same DataConverterStore key that boot registers under.
		ServiceRegistrar.get().removeService(DataConverterStore.class);
	}
}
