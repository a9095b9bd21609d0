/*
 * Ties the IO data service to the module lifecycle: boot registers a newly created implementation
 * with the shared service registrar under the IODataService type, and release removes that
 * registration, so the service is available only between the two calls.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This module registers the {@link IODataService} while it is loaded.
 */
public class IODataModule implements ReleasableModule {

	@Override
	public void boot() {
		// Register main IODataService implementation
		ServiceRegistrar.get().registerService(	IODataService.class, new IODataServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Returns a new anonymous descriptor on every call; all of its values are fixed strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "iodata";
			}

			@Override
			public String getVendor() {
				return "Acme Analytics";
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
				return "(c) Copyright Acme Analytics 2012";
			}
		};
	}

	@Override
	public void release() {
		// Removal is keyed by the interface type alone, because no reference to the instance
		// created in boot is kept.
		ServiceRegistrar.get().removeService( IODataService.class );
	}

}
