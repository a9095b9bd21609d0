/*
 * Registers an IODataServiceImpl as the IODataService with the shared registrar on boot, removes
 * that registration on release, and reports fixed module metadata through an anonymous descriptor.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule {

	public void boot() {
		ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor object whose getters only return constant strings.
		return new ModuleDescriptor() {

			public String getVersion() {
				return "2.1.0.1";
			}

			public String getVendor() {
				return "IBM";
			}

			public String getModuleName() {
				return "iodata";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}

			public String getBuild() {
				return "151";
			}
		};
	}

	/**
	 * Removal goes by the IODataService key that boot registered under.
	 */
	public void release() {
		ServiceRegistrar.get().removeService(IODataService.class);
	}
}
