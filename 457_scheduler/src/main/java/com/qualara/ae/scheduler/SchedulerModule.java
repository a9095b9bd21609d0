/*
 * Ties a task scheduler to the module lifecycle. Boot creates the scheduler, keeps it in a field
 * and registers it as the TaskSchedulerProvider service. Release stops that instance and removes
 * the registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * SAE Task Scheduler module - starts & stops the task scheduler
 */
public class SchedulerModule implements ReleasableModule {

    /**
     * Stays null until boot runs, so a release before boot skips the stop step.
     */
    TaskSchedulerImpl scheduler = null;
    
	@Override
	public void boot() {
		
		// The assignment inside the call keeps the same instance that was registered, so release
		// can stop it.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());

	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor with fixed metadata is built on each call.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "scheduler"; //$NON-NLS-1$
			}
			
			@Override
			public String getVendor() {
				return "Example Corp"; //$NON-NLS-1$
			}
			
			@Override
			public String getVersion() {
				return "2.0.0.0"; //$NON-NLS-1$
			}
			
			@Override
			public String getBuild() {
				return "430"; //$NON-NLS-1$
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2012"; //$NON-NLS-1$
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	@Override
	public void release() {
		if (null != scheduler) {
		    scheduler.stop();
	    }
	    // Runs even when scheduler is null.
	    ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}

}
