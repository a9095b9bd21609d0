/*
 * Ties the monitoring instance to the module lifecycle. Boot waits until the notification service
 * is available, then starts monitoring and registers it as a notification consumer. Release stops
 * it and unregisters it, but only when that service is still registered. The module also reports
 * fixed metadata.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule {

    @Override
    public void boot() {
        // Start monitoring once the notification service becomes available
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                Monitoring monitoring = Monitoring.get();
                // Starting before registering the consumer means monitoring is already running
                // when notifications are delivered to it.
                monitoring.start();
                ((NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class))
                        .registerConsumer(monitoring);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Every call builds a new anonymous descriptor holding the same constant values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "monitoring";
            }

            @Override
            public String getVendor() {
                return "Example Corp";
            }

            @Override
            public String getVersion() {
                return "3.2.3.0";
            }

            @Override
            public String getBuild() {
                return "4";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // The null-returning lookup lets release do nothing, instead of stopping monitoring, when
        // no notification service is registered.
        NotificationRegistrar notificationRegistrar = (NotificationRegistrar) ServiceRegistrar.get()
                .getServiceOrNull(NotificationRegistrar.class);
        if (notificationRegistrar != null) {
            Monitoring monitoring = Monitoring.get();
            monitoring.stop();
            notificationRegistrar.unregisterConsumer(monitoring);
        }
    }

}
