package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule {

	/**
	 * A boot instantiates and registers the services it provides.
	 */
	public void boot() {

		// Registered under the interface type, so lookups and the removal in release must use
		// DataConverterStore.class; each boot creates a fresh store.
		ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
	}

	/**
	 * Describes this module.
	 *
	 * @see ModuleDescriptor
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor is built on every call, and all its values are constants.
		ModuleDescriptor md = new ModuleDescriptor() {
			public String getModuleName() {
				return "fsdataconverterstore";
			}

			public String getVendor() {
				return "Example Vendor"; //$NON-NLS-1$
			}

			public String getVersion() {
				return "3.0.0.1"; //$NON-NLS-1$
			}

			public String getBuild() {
				return "302"; //$NON-NLS-1$
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012"; //$NON-NLS-1$
			}
		};
		return md;
	}

	/**
	 * A release de-registers the services registered by boot.
	 */
	public void release() {
		ServiceRegistrar.get().removeService(DataConverterStore.class);
	}
}
