/*
 * Plugs monitoring into the module lifecycle. On boot it waits for the notification registrar
 * service, then starts the shared monitoring instance and registers it as a notification consumer.
 * On release it stops and unregisters that instance, but only when the registrar service can be
 * found.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module for the monitoring subsystem.
 */
public class MonitoringModule implements ReleasableModule {

    @Override
    public void boot() {
        // Setup runs in the listener's available callback rather than straight away, so it happens
        // only once the registrar service is available.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                Monitoring monitoring = Monitoring.get();
                // Monitoring is started first, so it is already running when it is registered as a
                // consumer.
                monitoring.start();
                ((NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(monitoring);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor whose values are fixed strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "monitoring";
            }

            public String getVendor() {
                return "Acme";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "3";
            }

            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // With the null-returning lookup, a missing registrar skips the whole block, so monitoring
        // is then neither stopped nor unregistered.
        NotificationRegistrar notificationService = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (notificationService != null) {
            Monitoring monitoring = Monitoring.get();
            monitoring.stop();
            notificationService.unregisterConsumer(monitoring);
        }
    }
}
