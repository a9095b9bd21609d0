/*
 * Plugs a file-system-backed DataConverterStore into the module lifecycle: boot registers a new
 * FileSystemDataConverterStore with the shared ServiceRegistrar under the DataConverterStore key,
 * and release removes the service under that same key, so release only undoes a prior boot.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule{
	
	@Override
	public void boot() {
		// Register service for our data converter store.
		ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call; every getter returns a fixed string.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "fsdataconverterstore";
			}
			
			@Override
			public String getVendor() {
				return "Example Vendor";
			}
			
			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

	/**
	 * Removes by interface key rather than by store instance.
	 */
	@Override
	public void release() {
		ServiceRegistrar.get().removeService(DataConverterStore.class);	
	}
}
