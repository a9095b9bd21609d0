/*
 * Exposes one notification producer to the rest of the program through the service registrar. On
 * boot, the same producer instance is registered under both the NotificationProducer and
 * NotificationRegistrar service types and then started. On release, it is closed and both
 * registrations are removed. The module descriptor reports fixed name, vendor and version strings.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers and runs the notification producer service
 *
 */
public class NotificationModule implements ReleasableModule
{
    /**
     * Single instance created with the module and shared by both service registrations, so senders
     * and registrants act on the same object.
     */
    private NotificationProducerImpl producer = new NotificationProducerImpl();

    /**
     * Constructs a NotificationModule
     */
    public NotificationModule()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void boot()
    {
        ServiceRegistrar.get().registerService(NotificationProducer.class, this.producer);
        ServiceRegistrar.get().registerService(NotificationRegistrar.class, this.producer);
        // Started only after both registrations are in place.
        this.producer.start();
    }

    /**
     * {@inheritDoc}
     */
    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on each call; every value is a constant.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "notification";
            }

            public String getVendor()
            {
                return "Example Vendor";
            }

            public String getVersion()
            {
                return "3.5.0.0";
            }

            public String getBuild()
            {
                return "3";
            }

            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public void release()
    {
        // Closed before its registrations are removed, the reverse of the boot order.
        this.producer.close();
        ServiceRegistrar.get().removeService(NotificationProducer.class);
        ServiceRegistrar.get().removeService(NotificationRegistrar.class);
    }
}
