/*
 * Plugs the iodata service into the shared ServiceRegistrar: boot registers a new
 * IODataServiceImpl under the IODataService key, release removes that key again, and the
 * descriptor reports fixed name, vendor, version and build strings.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A Module for registering methods for using the iodata-related classes/services
 */
public class IODataModule implements ReleasableModule {

	public void boot() {
		// Each boot call builds a fresh implementation instance and hands it to the registrar.
		ServiceRegistrar.get().registerService(IODataService.class, 
				new IODataServiceImpl());
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on every call, but all its values are constants.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "iodata";
			}
			public String getVendor() {
				return "Example Corp";
			}
			public String getVersion() {
				return "3.6.0.0";
			}
			public String getBuild() {
				return "358";
			}
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}
		};
	}

	public void release() {
		ServiceRegistrar.get().removeService(IODataService.class);
	}
}
