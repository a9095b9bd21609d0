/*
 * Plugs a file-system DataConverterStore into the module lifecycle: boot registers a new store
 * with the shared ServiceRegistrar under the DataConverterStore key, and release removes that key
 * again, so the two calls must pair.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule {
	@Override
	public void boot() {
		// Each boot builds a fresh store instance.
		ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor whose values are constant.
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
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

	@Override
	public void release() {
		// Removal goes by interface key, not by instance.
		ServiceRegistrar.get().removeService(DataConverterStore.class);
	}
}
