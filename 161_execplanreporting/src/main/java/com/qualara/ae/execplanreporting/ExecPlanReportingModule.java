/*
 * Connects an ExecPlanReport to notifications: boot registers the report as a consumer once a
 * NotificationRegistrar service becomes available, and release unregisters it if that service
 * still exists.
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
     * Boot and release share this single instance, so release unregisters the same object that was
     * registered.
     */
    private ExecPlanReport myReport = new ExecPlanReport();
    
	public void boot()
	{
		// Registration waits for the listener's available callback rather than running
		// immediately.
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				NotificationRegistrar nr = ServiceRegistrar.get().getService(NotificationRegistrar.class);
				nr.registerConsumer(myReport);
				
			}

		});
	}


	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor(){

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
				return "3.6.0.0";
			}
		
			@Override
			public String getBuild()
			{
				return "39";
			}


			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}};
			
	}

	public void release()
	{
		// The OrNull lookup lets release run even when no registrar is present, in which case
		// nothing is unregistered.
		NotificationRegistrar nr = ServiceRegistrar.get()
				.getServiceOrNull(NotificationRegistrar.class);
		
		if (nr != null) {
			nr.unregisterConsumer(myReport);
		
		}
	}

 

}
