/*
 * Connects one ExecPlanReport instance to the notification service as a consumer for as long as
 * the module is loaded. boot registers that instance through a listener once the
 * NotificationRegistrar service is reported available, and release unregisters the same instance
 * if the service can still be found.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecPlanReportingModule implements ReleasableModule {
    @Override
    public void boot() {
        // Registration runs inside the listener callback, so it happens when the service becomes
        // available rather than during boot itself.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener(){
            @Override
            public void available()
            {                
                ((NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(myReport);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor that returns fixed identification strings.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "execplanreporting";
            }

            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // The lookup returns null instead of failing when the registrar is absent, so release
        // skips unregistering in that case.
        NotificationRegistrar reg = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (reg != null)
            reg.unregisterConsumer(myReport);
    }

    /**
     * A single instance is shared by boot and release, so the object unregistered is the one that
     * was registered.
     */
    private ExecPlanReport myReport = new ExecPlanReport();
}
