/*
 * Ties the IO data service to the module lifecycle: boot registers a new implementation under the
 * IODataService interface in the shared registrar, release removes it by that same key, and the
 * descriptor returns fixed identifying strings.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule {

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
	}

	@Override
	public void release() {
		// Uses the same interface class as the key in boot, so the two keys must stay in step.
		ServiceRegistrar.get().removeService(IODataService.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Returns a new anonymous descriptor on every call, and each of its values is a constant
		// literal.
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
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2012";
			}

		};
	}

}
