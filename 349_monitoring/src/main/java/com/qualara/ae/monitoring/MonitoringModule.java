/*
 * Ties the shared Monitoring instance to the notification service: boot waits until that service
 * exists, then starts monitoring and registers it as a consumer, and release stops and unregisters
 * it. The descriptor gives fixed identity strings to the module system.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Monitoring module; starts monitoring and registers it as a notification consumer
 */
public class MonitoringModule implements ReleasableModule {

    public void boot() {
        // Deferring start to this listener means boot does not need the notification service
        // registered beforehand.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {

            public void available() {
                Monitoring monitoring = Monitoring.get();
                monitoring.start();
                // Looked up inside the callback, where the service is known to be available.
                NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getService(NotificationRegistrar.class);
                notificationRegistrar.registerConsumer(monitoring);
            }
        });
    }

    
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor returning constant strings.
        return new ModuleDescriptor(){
            public String getModuleName() {
                return "monitoring";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }
            
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    public void release() {
        // If the service is absent, monitoring is left running and is not unregistered.
        NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (notificationRegistrar != null) {
            Monitoring monitoring = Monitoring.get();
            monitoring.stop();
            notificationRegistrar.unregisterConsumer(monitoring);
        }
    }
}
