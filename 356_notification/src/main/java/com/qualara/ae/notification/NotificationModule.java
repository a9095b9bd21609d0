package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Implements the notification module for AE.
 * <p/>
 * The functionality in this module facilitates sending and receiving messages for AE based objects that may need
 * to be accessed via a notification mechanism.
 * <p/>
 * Clients wishing to receive notifications acquire a {@link NotificationRegistrar}. Objects generating notifications
 * acquire a {@link NotificationProducer}.
 * <p/>
 * When the module is booted, the producer is registered as both the {@link NotificationProducer} and the
 * {@link NotificationRegistrar} service, so all objects can acquire it.
 */
public class NotificationModule implements ReleasableModule {
    /**
     * A single producer backs both the NotificationProducer and NotificationRegistrar services, so
     * both lookups return this same object.
     */
    private NotificationProducerImpl producer = new NotificationProducerImpl();

    /**
     * Registers the notification services and starts the producer.
     */
    public void boot() {
        // register the NotificationProducer and use it
        ServiceRegistrar.get().registerService(NotificationProducer.class, producer);

        // also register the NotificationRegistrar, so applications can acquire this too
        ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);

        // Start runs only after both registrations, so the producer begins with both service
        // entries already in place.
        producer.start();
    }

    /**
     * @see com.qualara.ae.module.ReleasableModule#getModuleDescriptor()
     */
    @SuppressWarnings("synthetic-access")
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor, and every value it reports is a fixed string.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "notification"; //$NON-NLS-1$
            }

            public String getVendor() {
                return "Example Vendor"; //$NON-NLS-1$
            }

            public String getVersion() {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            public String getBuild() {
                return "406"; //$NON-NLS-1$
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$
            }

        };
    }

    /**
     * @see com.qualara.ae.module.ReleasableModule#release()
     */
    public void release() {

        // Close the producer first, then remove both entries, since boot registered this one
        // object under two interfaces.
        producer.close();

        ServiceRegistrar.get().removeService(NotificationProducer.class);
        ServiceRegistrar.get().removeService(NotificationRegistrar.class);
    }

}
