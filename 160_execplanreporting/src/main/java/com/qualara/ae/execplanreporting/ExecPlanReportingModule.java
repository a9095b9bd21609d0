/*
 * Connects an execution-plan report to the notification service for as long as the module is
 * loaded. boot registers a listener, and the report is added as a consumer once the listener's
 * available callback runs. release unregisters that same report if the service can still be found.
 * The descriptor returns fixed identifying strings.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecPlanReportingModule implements ReleasableModule
{
	/**
	 * One instance is shared by boot and release, so unregistering removes exactly what was
	 * registered.
	 */
	private ExecPlanReport myReport = new ExecPlanReport();
	
	@Override
	public void boot()
	{
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
		{

			@Override
			public void available()
			{
				((NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(myReport);
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor()
		{

			@Override
			public String getModuleName()
			{
				return "execplanreporting";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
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
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
	}

	@Override
	public void release()
	{
		// getServiceOrNull lets release finish quietly when the service is gone, and then nothing
		// is unregistered.
		NotificationRegistrar service = ((NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class));
		if(service != null)
		{
			service.unregisterConsumer(myReport);
		}
	}
}
