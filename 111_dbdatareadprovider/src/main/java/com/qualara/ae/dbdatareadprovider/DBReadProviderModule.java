/*
 * Plugs a database-backed reader into the data read provider service under the key "sql": boot
 * defers registration until that service is available, and release removes that key again if the
 * service still exists. The descriptor returns fixed identity strings.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the database read provider for the "sql" type with the data read provider service.
 */
public class DBReadProviderModule implements ReleasableModule {
	public void boot() {
		// Registration runs in a listener callback rather than fetching the service directly
		// during boot.
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
			public void available() {
				DataReadProviderService service = (DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class);
				service.registerProvider(new DatabaseDataReadProvider(), "sql");
			}
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "dbreadprovider";
			}
			public String getVendor() {
				return "IBM";
			}
			public String getVersion() {
				return "3.5.0.0";
			}
			public String getBuild() {
				return "129";
			}
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

	public void release() {
		// The null-returning lookup lets release do nothing, rather than fail, when the service is
		// gone.
		DataReadProviderService service = (DataReadProviderService) ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if(service != null){
			// This key must match the one passed to registerProvider in boot.
			service.removeProvider("sql");
		}
	}
}
