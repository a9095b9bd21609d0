/*
 * Ties one notification producer to the module lifecycle: boot publishes it in the service
 * registry under two interfaces and starts it, and release closes it and withdraws both
 * registrations.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Notification module.
 */
public class NotificationModule implements ReleasableModule {

	/**
	 * One instance serves both service interfaces, so lookups of either reach the same object.
	 */
	private NotificationProducerImpl producer = new NotificationProducerImpl();

	/**
	 * Registers the producer as notification producer and registrar, then starts it.
	 */
	public void boot() {
		ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
		producer.start();
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Returns a new anonymous descriptor on each call, and every value it reports is a
		// constant.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "notification";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "101";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	/**
	 * Closes the producer and removes its service registrations.
	 */
	public void release() {
		producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);

	}
}
