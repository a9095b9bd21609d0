/*
 * Hooks a task scheduler into the module lifecycle: boot creates a TaskSchedulerImpl and registers
 * it with the shared ServiceRegistrar under TaskSchedulerProvider, and release stops that instance
 * and removes the registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule{

	/**
	 * Stays null until boot runs, so release called before boot skips the stop.
	 */
	TaskSchedulerImpl scheduler = null;
	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Every call builds a new descriptor that returns only fixed strings.
		ModuleDescriptor moduleDescriptor=new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.1.0.0";
			}
			
			@Override
			public String getVendor() {
				return "Acme";
			}
			
			@Override
			public String getModuleName() {
				return "scheduler";
			}
			
			@Override
			public String getCopyright() {
				String copyright="(c) Copyright Acme Corp. 2011, 2012";
				return copyright;
			}
			
			@Override
			public String getBuild() {
				return "130";
			}
		};
		
		return moduleDescriptor;
	}

	@Override
	public void release() {
		if (scheduler != null) {
			scheduler.stop();
		}
		// Runs even when boot never ran.
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);

	}

}
