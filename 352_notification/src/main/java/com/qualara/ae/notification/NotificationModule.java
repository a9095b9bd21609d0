/*
 * Boots and releases the notification service. A single producer is registered in the shared
 * service registry under both the producer and the registrar interface, then started. Release
 * closes it and removes both registrations. Module metadata is returned as fixed strings.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class NotificationModule implements ReleasableModule {

	/**
	 * One instance backs both registrations, so either lookup reaches the same producer.
	 */
	private NotificationProducerImpl producer = new NotificationProducerImpl();

	public void boot() {
		ServiceRegistrar.get().registerService(NotificationProducer.class,
				producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class,
				producer);
		// Starts only after both registrations exist.
		producer.start();
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "notification";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.0.0.1";
			}

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

		};
	}

	public void release() {
		// Closes the producer before removing its two registrations, the reverse of the boot
		// order.
		producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);
	}

}
