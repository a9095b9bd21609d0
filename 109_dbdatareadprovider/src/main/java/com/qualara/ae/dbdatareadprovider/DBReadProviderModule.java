/*
 * Plugs a database-backed reader into the data-read provider service under the key "sql" once that
 * service is available, and removes it again on release. Boot registers through a listener, so the
 * module can start before the service exists.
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
		// The service is fetched inside the callback rather than here, because at boot it may not
		// be registered yet.
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener(){
			public void available() {
				DataReadProviderService prov = (DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class);
				prov.registerProvider(new DatabaseDataReadProvider(), "sql");
			}
		});		
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor whose values are all fixed strings.
		return new ModuleDescriptor() {
			
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}
			
			public String getModuleName() {
				return "dbreadprovider"; //$NON-NLS-1$			
			}
			
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
			}
				
			public String getBuild() {
				return "101"; //$NON-NLS-1$
			}
			
			public String getVendor() {
				return "IBM"; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void release() {
		// The lookup tolerates a missing service, so release still completes if the service never
		// appeared, and removal uses the same "sql" key as boot.
		DataReadProviderService prov = (DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if (prov != null){
			prov.removeProvider("sql");
		}
	}

}
