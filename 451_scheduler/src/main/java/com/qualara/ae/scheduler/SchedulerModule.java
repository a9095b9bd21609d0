/*
 * Ties a task scheduler to the module lifecycle: boot creates it and registers it as the
 * TaskSchedulerProvider service, and release stops it and unregisters that service.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {
	/**
	 * Keeps the instance made by boot so release can stop it; it stays null until boot runs.
	 */
	TaskSchedulerImpl scheduler = null;
	public SchedulerModule() {
	}
	
	public void boot() {
		// The assignment inside the call keeps the very instance the registry hands out.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#getModuleDescriptor()
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a fresh descriptor whose values are all constants.
		return new ModuleDescriptor() {
	        public String getModuleName() {
	            return "scheduler"; 
	        }
	        public String getVendor() {
	            return "Acme"; 
	        }
	        public String getVersion() {
	            return "3.6.0.0";
	        }
	        public String getBuild() {
	            return "39";
	        }
	        public String getCopyright() {
	            return "(c) Copyright Acme Corp. 2011, 2012";
	        }
		};
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	public void release() {
		// If boot never ran, stop is skipped but the service removal still happens.
		if (scheduler != null)
			scheduler.stop();
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}
}
