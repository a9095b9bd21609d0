/*
 * Registers a TaskSchedulerImpl as the TaskSchedulerProvider service on boot, describes itself as
 * the scheduler module, and on release stops that scheduler and removes the registration. If
 * release runs without a prior boot, it only removes the service.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {


	/**
	 * Stays null until boot runs, which is why release checks it before calling stop.
	 */
	TaskSchedulerImpl scheduler = null;
	
	public SchedulerModule() {
		super();
	}

	@Override
	public void boot() {
		// The new instance is kept in scheduler so that release stops the same object that was
		// registered.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());			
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
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "2.0.0.1";
			}

			@Override
			public String getBuild() {
				return "46";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		if (scheduler != null) {
			scheduler.stop();
		}
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}

}
