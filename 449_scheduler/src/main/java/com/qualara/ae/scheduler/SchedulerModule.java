/*
 * Registers a new scheduler as the TaskSchedulerProvider service at boot, then stops it and
 * removes that service on release, with the field tying the two calls together.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This is a class that manages the lifecycle of the scheduler module.
 *
 */
public class SchedulerModule implements ReleasableModule
{
	/**
	 * Stays null until boot runs, so release before boot skips stopping.
	 */
	TaskSchedulerImpl scheduler = null;
	
	public void boot()
	{
		// The assignment inside the call keeps the registered instance so release can stop it.
		ServiceRegistrar.get().registerService(
							TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
	}

	/**
	 * This method will provide the module information
	 */
	public ModuleDescriptor getModuleDescriptor()
	{
		// A new anonymous descriptor with fixed values is built on every call.
		return new ModuleDescriptor()
		{
			public String getModuleName()
			{
				return "scheduler";
			}
			
			public String getVendor()
			{
				return "Example Vendor";
			}
			
			public String getVersion()
			{
				return "3.5.0.0";
			}
			
			public String getBuild()
			{
				return "101";
			}
			
			public String getCopyright()
			{
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	public void release()
	{
		if( scheduler != null ) {
			scheduler.stop();
		}
		// Runs even when no scheduler was booted.
		ServiceRegistrar.get().removeService(
									TaskSchedulerProvider.class);
	}

}
