/*
 * Connects an execution-plan report to the notification service for as long as the module is
 * loaded. On boot it waits for the notification registrar service, then registers one report
 * object as a consumer. On release it unregisters that same object if the registrar can still be
 * found. The descriptor returns fixed identity strings.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

public class ExecPlanReportingModule implements ReleasableModule{

    @Override
    public void boot() {
        // The registrar is looked up only when the listener is notified, so boot works whichever
        // service starts first.
        final ServiceListener listener = new ServiceListener() {
            @Override
            public void available() {
                final ServiceRegistrar regManager = ServiceRegistrar.get();
                NotificationRegistrar notificationRegistrar = 
                        (NotificationRegistrar) regManager.getService(NotificationRegistrar.class);

                // This registers the same field instance that release later unregisters.
                notificationRegistrar.registerConsumer(myReport);
            }
        };

        ServiceRegistrar.get().onService(NotificationRegistrar.class, listener);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        ModuleDescriptor moduleDescriptor = new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "execplanreporting";
            }

            @Override
            public String getVendor() {
                return "IBM";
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
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
        return moduleDescriptor;
    }

    @Override
    public void release() {
        NotificationRegistrar notificationRegistrar = 
                (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (notificationRegistrar != null){
            notificationRegistrar.unregisterConsumer(myReport);
        }
    }
    
    /**
     * A single report instance is shared by registration and unregistration so that both refer to
     * the same consumer.
     */
    private ExecPlanReport myReport = new ExecPlanReport();
}
