/*
 * Ties one report object into the notification system for the module's lifetime. Boot defers
 * registration until the notification registrar service is available, and release unregisters the
 * same report. The module descriptor reports fixed identity strings.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecPlanReportingModule implements ReleasableModule {

    /**
     * One instance, shared by boot and release, so the consumer unregistered is the one that was
     * registered.
     */
    private ExecPlanReport myReport = new ExecPlanReport();
    
    public void boot() {
        
        // Register the report as a consumer once the notification registrar service becomes available.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() { 
            // The registrar is looked up inside the callback rather than in boot, since the
            // service need not exist when boot runs.
            public void available() {
                NotificationRegistrar registry = (NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class);
                registry.registerConsumer(myReport);
            }
        });
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor returning constant strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
              return "execplanreporting";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "406";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    public void release() {
        // The null check skips unregistering when no registrar is returned.
        NotificationRegistrar registry = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (registry != null)
            registry.unregisterConsumer(myReport);
    }

}
