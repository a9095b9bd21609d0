/*
 * Registers a SQL-backed data read provider with the orchestrator's provider service under the key
 * "sql", and removes it on release. Boot waits for the service to become available before
 * registering, while release removes the provider only if the service can still be found.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class DBReadProviderModule implements ReleasableModule {

	@Override
	public void boot() {
		// Registration happens in the availability callback rather than by fetching the service
		// during boot.
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
			
			@Override
			public void available() {
				((DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class)).registerProvider(new DatabaseDataReadProvider(), "sql");
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getVendor() {
				return "Example Vendor";
			}
			
			@Override
			public String getModuleName() {
				return "dbreadprovider";
			}
			
			@Override
			public String getCopyright() {return "(c) Copyright Example Vendor 2012";}
			
			@Override
			public String getBuild() {
				return "319";
			}
		};
	}

	@Override
	public void release() {
		// The key removed here must match the "sql" key used when registering in boot.
		DataReadProviderService drps = (DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if (drps != null) {
			drps.removeProvider("sql");
		}
	}

}
