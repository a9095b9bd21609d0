/*
 * Wraps one NotificationProducerImpl and publishes it through ServiceRegistrar under both the
 * producer and registrar interfaces. boot registers the producer and then starts its dispatch
 * thread. release stops the producer and then withdraws both registrations. getModuleDescriptor
 * reports fixed identification strings.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Notification module to handle posting of events.
 *
 */
public class NotificationModule implements ReleasableModule {
    // Private Fields and Methods ------------------------------------------------------------------------------------
    private NotificationProducerImpl producer = new NotificationProducerImpl();

    // Module Methods ------------------------------------------------------------------------------------------------

    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(NotificationProducer.class, this.producer);
        ServiceRegistrar.get().registerService(NotificationRegistrar.class, this.producer);
        // Started only after registration; until start runs, the running flag is false and any
        // notify call on the producer is silently dropped.
        this.producer.start();
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, but every call returns the same
        // constant values.
        return new ModuleDescriptor() {
            @Override public String getModuleName() {
                return "notification";
            }
            @Override public String getVendor() {
                return "Example Corp";
            }
            @Override public String getVersion() {
                return "2.0.0.0";
            }
            @Override public String getBuild() {
                return "430";
            }
            @Override public String getCopyright() {
                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Closing first makes later notify calls drop their input while the service is still
        // looked up; the monitor then ends and discards queued events.
        this.producer.close();
        ServiceRegistrar.get().removeService(NotificationProducer.class);
        ServiceRegistrar.get().removeService(NotificationRegistrar.class);
    }

}
