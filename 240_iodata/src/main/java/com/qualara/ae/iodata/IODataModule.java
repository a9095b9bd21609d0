/*
 * Ties the IO data service to the module lifecycle: boot registers a new IODataServiceImpl under
 * the IODataService interface in the shared ServiceRegistrar, release removes that entry, and a
 * constant descriptor identifies the module.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule {

	@Override
	public void release() {
		// Uses the same interface class as the key that boot registers under.
		ServiceRegistrar.get().removeService(IODataService.class);
	}

	@Override
	public void boot() {
		// register IODataService
		IODataService iodataService = new IODataServiceImpl();
		ServiceRegistrar.get().registerService(IODataService.class, iodataService);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all fixed constants.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "iodata";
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
}
