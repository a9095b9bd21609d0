/*
 * Registers a database-backed read provider under the key "sql" once the data read provider
 * service becomes available, and removes it under the same key on release. The descriptor supplies
 * fixed identifying metadata.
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
		// Register the SQL provider once the read provider service becomes available
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
			
			@Override
			public void available() {
				// The service is looked up inside the callback rather than in boot because it may
				// not exist yet when boot runs.
				DataReadProviderService dataReadProviderService =	(DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class);
				// The key "sql" must match the one passed to removeProvider in release, or the
				// provider stays registered.
				dataReadProviderService.registerProvider(new DatabaseDataReadProvider(), "sql");
	
			}
		});

	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are constants.
		ModuleDescriptor md = new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "dbreadprovider";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.0.0.1";
			}

			@Override
			public String getBuild() {
				return "302";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}

		};

		return md;
	}

	@Override
	public void release() {
		// The null-returning lookup is used because the service may already be gone when release
		// runs; release then does nothing.
		DataReadProviderService dataReadProviderService =(DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		
		if(dataReadProviderService!=null){
			dataReadProviderService.removeProvider("sql");
		}
		
	}

}
