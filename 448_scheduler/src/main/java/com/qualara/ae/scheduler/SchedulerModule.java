/*
 * Plugs a task scheduler into the module lifecycle: boot creates one scheduler, keeps it in a
 * field and publishes it through the service registrar under the provider interface, while release
 * stops that same instance and withdraws the registration.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.scheduler.impl.TaskSchedulerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class SchedulerModule implements ReleasableModule {

	/**
	 * Stays null until boot runs.
	 */
	TaskSchedulerImpl scheduler = null;
	
    public void boot() {
    	// The assignment inside the call keeps the registered instance so release can stop it;
    	// calling boot again overwrites the field with a new scheduler.
    	ServiceRegistrar.get().registerService(TaskSchedulerProvider.class, scheduler = new TaskSchedulerImpl());
    }
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose methods return constant strings.
        return new ModuleDescriptor() {

            /* (non-Javadoc)
             * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
             */
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2011, 2012";
            }

            /* (non-Javadoc)
             * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
             */
            public String getModuleName() {
                return "scheduler";
            }

            /* (non-Javadoc)
             * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
             */
            public String getVendor() {
                return "Example Corp";
            }

            /* (non-Javadoc)
             * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
             */
            public String getVersion() {
                return "3.0.0.1";
            }
            
			public String getBuild() {
				return "302";
			}
        };
    }
	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	public void release() {
		// Covers release without a prior boot; the registry removal below runs either way.
		if(scheduler != null)
			scheduler.stop();
		
		ServiceRegistrar.get().removeService(TaskSchedulerProvider.class);

	}

}
