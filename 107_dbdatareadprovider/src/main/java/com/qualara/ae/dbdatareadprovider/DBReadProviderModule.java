/*
 * Adds a database-backed read provider to the read provider service under the key "sql" when that
 * service reports it is available, and removes it again on release. boot waits on a listener
 * rather than looking the service up at once, while release looks the service up directly and does
 * nothing if it is absent.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Registers the DB DataReadProvider with the DataReadProviderService.
 */
public class DBReadProviderModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		// Registration waits on this listener, so boot does not need the service to exist yet.
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				DataReadProviderService dataReadProviderService = ServiceRegistrar.get().getService(DataReadProviderService.class);
				// The key "sql" must match the one passed to removeProvider in release, or the
				// provider is left registered.
				dataReadProviderService.registerProvider(new DatabaseDataReadProvider(),"sql");
			}
		});
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Builds a new anonymous descriptor on each call, with fixed strings for its fields.
		return new ModuleDescriptor()
		{
			public String getCopyright()
			{
				return "(c) Copyright ExampleVendor 2012";
			}
	
			public String getModuleName()
			{
				return "dbreadprovider";
			}
	
			public String getVendor()
			{
				return "ExampleVendor";
			}
	
			public String getVersion()
			{
				return "3.1.0.0";
			}
	
			public String getBuild()
			{
				return "130";
			}
		};
	}
	
	@Override
	public void release()
	{		
		// Uses the null-returning lookup so that release still finishes when the service has
		// already gone.
		DataReadProviderService dataReadProviderService = ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if ( dataReadProviderService != null )
			dataReadProviderService.removeProvider("sql");
	}
}
