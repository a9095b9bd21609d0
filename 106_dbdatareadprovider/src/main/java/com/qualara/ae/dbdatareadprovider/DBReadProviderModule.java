/*
 * Plugs a database read provider into the data-read-provider service under the key "sql",
 * registering it once the registrar reports that service available and removing it on release.
 * Boot and release share no state; each looks the service up through the registrar.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class DBReadProviderModule implements ReleasableModule
{

	@Override
	public void boot()
	{
		// Registration runs in this callback, not directly in boot, so it waits until the
		// registrar signals the service is available.
		final ServiceRegistrar.ServiceListener listener = new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				final DataReadProviderService readProviderService = ServiceRegistrar.get().getService(DataReadProviderService.class);
				// The "sql" key must match the one release removes.
				readProviderService.registerProvider(new DatabaseDataReadProvider(), "sql");
			}
		};
		ServiceRegistrar.get().onService(DataReadProviderService.class, listener);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "dbreadprovider";
			}

			@Override
			public String getVendor()
			{
				return "Example Corp";
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0";
			}

			@Override
			public String getBuild()
			{
				return "3";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Example Corp. 2012";
			}
		};
	}

	@Override
	public void release()
	{
		// The null-returning lookup lets release return quietly when no read-provider service is
		// registered.
		final DataReadProviderService readProviderService = ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if(readProviderService == null)
			return;

		readProviderService.removeProvider("sql");
	}

}
