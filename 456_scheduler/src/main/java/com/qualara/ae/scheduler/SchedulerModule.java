/*
 * Module lifecycle hook: boot creates a task scheduler and registers it in the global service
 * registry under the provider interface; release stops it and removes that registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {
	/**
	 * Null until boot runs, so release skips stop if boot never happened.
	 */
	TaskSchedulerImpl scheduler = null;

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class,
				scheduler = new TaskSchedulerImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "scheduler";
			}

			@Override
			public String getVendor() {
				return "Acme";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		if (scheduler != null) {
			scheduler.stop();
		}
		// Runs even when no scheduler was created, so the provider entry is cleared either way.
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);

	}
}
