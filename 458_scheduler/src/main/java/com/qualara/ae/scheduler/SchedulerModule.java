/*
 * Creates a task scheduler at boot and registers it as the TaskSchedulerProvider service; on
 * release it stops that scheduler and removes the registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule{
	/**
	 * Stays null until boot runs, so release must check it.
	 */
	TaskSchedulerImpl scheduler=null;
	/**
	 * boot method for the module
	 */
	public void boot() {
		// The inline assignment keeps the registered instance, so release stops the same object it
		// registered.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class,
				(scheduler = new TaskSchedulerImpl()));
	}

	/**
	 * Returns the module descriptor
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "scheduler";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "319";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

		};
	}

	/**
	 * releases resources held by the module 
	 */
	public void release() {
		if (scheduler != null) {
			scheduler.stop();
		}
		// Removal runs even when boot never ran.
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
		
	}

}
