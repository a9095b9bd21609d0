/*
 * Registers a new TaskSchedulerImpl as the TaskSchedulerProvider service on boot and, on release,
 * stops it and removes that service.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {

	/**
	 * Stays null until boot, so release can tell whether a scheduler exists.
	 */
	TaskSchedulerImpl scheduler = null;

	public void boot()  {
		// Assignment inside the call makes the field and the registered service the same instance.
		ServiceRegistrar.get().registerService(TaskSchedulerProvider.class,
				scheduler = new TaskSchedulerImpl());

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
				return "2.1.0.1"; //$NON-NLS-1$
			}

			public String getBuild() {
				return "151"; //$NON-NLS-1$
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$
			}
		};

	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	public void release() {
		// Skips stop if boot never ran; the service is still removed.
		if (scheduler != null) scheduler.stop();
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);
	}

}
