/*
 * Creates a task scheduler when the module boots, registers it with the service registrar under
 * the provider interface, and on release stops that scheduler and removes the registration, so
 * boot should come before release.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {
	
	/**
	 * Stays null until boot runs; release checks it, so calling release without boot skips the
	 * stop step.
	 */
	TaskSchedulerImpl scheduler = null;
	
	public void boot() {
		// The assignment inside the call keeps the instance that was registered so release can
		// stop that same one.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
	}


	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor(){

			@Override
			public String getModuleName() {
				return "scheduler";
			}

			@Override
			public String getVendor() {
				return "Acme Vendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Vendor 2011, 2012";
			}};
	}

	
	@Override
	public void release() {
		if( scheduler != null)
			scheduler.stop();

    	// Runs even when scheduler is null.
    	ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}

}
