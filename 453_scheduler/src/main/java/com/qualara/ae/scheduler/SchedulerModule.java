/*
 * Hooks a task scheduler into the module lifecycle: boot creates one and registers it under
 * TaskSchedulerProvider, release stops it and removes that registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Scheduler module
 */
public class SchedulerModule implements ReleasableModule {

	/**
	 * Stays null until boot runs, so calling release first skips the stop.
	 */
	TaskSchedulerImpl scheduler = null;

	public void boot() {
		// Assigning inside the call makes the field and the registered service the same instance,
		// which lets release stop the registered scheduler.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "scheduler";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "358";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	/*
	 * Stops the scheduler, if one was booted, and unregisters the service.
	 */
	public void release() {
		if (scheduler != null) {
			scheduler.stop();
		}
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}
}
