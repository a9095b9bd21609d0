/*
 * Plugs a database-backed reader into the data read service under the key "sql" and takes it out
 * again on release. Boot only installs a listener, and registration happens in its callback once
 * the service is available.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Class to register objects and services when the module is started.
 * 
 */
public class DBReadProviderModule implements ReleasableModule {
	
	/**
	 * Registration is deferred to the listener callback rather than done here.
	 */
	public void boot() {
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
			
			@Override
			public void available() {
				DataReadProviderService service = ServiceRegistrar.get().getService(DataReadProviderService.class);
				
				// The "sql" key must match the one removed in release, or the provider stays
				// registered.
				service.registerProvider(new DatabaseDataReadProvider(), "sql");   //$NON-NLS-1$
			}
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() { return "dbreadprovider"; }  //$NON-NLS-1$
			public String getVendor() { return "Acme"; } //$NON-NLS-1$
			public String getVersion() { return "3.6.0.0"; } //$NON-NLS-1$
			public String getBuild() { return "358"; } //$NON-NLS-1$
			public String getCopyright() { return "(c) Copyright Acme Corp. 2012"; } //$NON-NLS-1$
		};
	}

	@Override
	public void release()
	{
		// The null check lets release finish even when the read service is absent.
		DataReadProviderService service = ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if ( service != null )
			service.removeProvider("sql");
	}
}
