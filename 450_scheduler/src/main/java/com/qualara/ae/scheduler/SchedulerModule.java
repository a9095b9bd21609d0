/*
 * Registers a new task scheduler under the TaskSchedulerProvider key when booted, and on release
 * stops that same instance and removes the registration; a fixed descriptor names the module.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A module that registers a task scheduler service and stops it on release.
 */
public class SchedulerModule implements ReleasableModule
{
	/**
	 * Stays null until boot runs, so release can tell whether a scheduler exists to stop.
	 */
	TaskSchedulerImpl scheduler = null;

	public void boot()
	{
		// Assigning inside the call keeps the registered instance and the one release stops the
		// same.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, this.scheduler = new TaskSchedulerImpl());
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor()
		{
			public String getModuleName()
			{
				return "scheduler";
			}

			public String getVendor()
			{
				return "ExampleVendor";
			}

		    public String getVersion()
		    {
		    	return "3.5.0.0";
		    }

		    public String getBuild()
		    {
		    	return "406";
		    }

		    public String getCopyright()
		    {
		    	return "(c) Copyright ExampleVendor Corp. 2011, 2012";
		    }
		};
	}

	public void release()
	{
		// Guards against release being called without a prior boot.
		if (this.scheduler != null)
		{
			this.scheduler.stop();
		}
		// Removal runs whether or not a scheduler was created.
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}
}
