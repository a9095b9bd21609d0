/*
 * Ties one notification producer to the module lifecycle. Boot registers it under both the
 * producer and registrar services, then starts it. Release closes it and removes both
 * registrations.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class NotificationModule implements ReleasableModule {

	/**
	 * Created once in the constructor and used by both boot and release, so both act on the same
	 * object.
	 */
	private NotificationProducerImpl producer;

	public NotificationModule() {
		producer = new NotificationProducerImpl();
	}

	@Override
	public void boot() {
		// The same instance backs both services, so callers of either interface reach shared
		// state.
		ServiceRegistrar.get().registerService(NotificationProducer.class,
				producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class,
				producer);
		producer.start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call; it returns only fixed strings.
		ModuleDescriptor descriptor = new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "notification";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

		};
		return descriptor;
	}

	@Override
	public void release() {
		producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);
	}

}
