/*
 * Ties the notification service to the module lifecycle. boot registers one
 * NotificationProducerImpl under both the NotificationProducer and NotificationRegistrar
 * interfaces in the ServiceRegistrar singleton, then starts it. release closes it and then
 * unregisters both interfaces.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class NotificationModule implements ReleasableModule  {

    /**
     * Created with the module and kept for its lifetime, so boot and release act on the same
     * instance.
     */
    private NotificationProducerImpl producer = new NotificationProducerImpl();
    
    public void boot() {
        ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
        ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
        
        // Started only after both registrations.
        producer.start();
    }
    
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor built only from fixed literals.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "notification";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }

            public String getCopyright() {
                final String copyright = "(c) Copyright Example Vendor 2011, 2012";
                return copyright;
            }
            
        };
    }

    public void release() {
        producer.close();
        ServiceRegistrar.get().removeService(NotificationProducer.class);
        ServiceRegistrar.get().removeService(NotificationRegistrar.class);
    }

}
