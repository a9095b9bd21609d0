/*
 * Registers one notification producer with the service registrar under two service types, starts
 * it on boot, and on release closes it before removing both registrations; it also reports fixed
 * module metadata.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class NotificationModule implements ReleasableModule {
	@Override
	public void boot() {
		// The same object is registered under both interfaces, so lookups for either type reach
		// one shared producer.
		ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
		// Started only after both registrations are in place.
		producer.start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor()   {
			
			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			
			@Override
			public String getVendor() {
				return "Acme Software";
			}
			
			@Override
			public String getModuleName() {
				return "notification";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Software 2011, 2012";
			}

			@Override
			public String getBuild() {
				return "29";
			}
		};
	}

	@Override
	public void release() {
		// Closes the producer first, then drops the two registrations made in boot.
		producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);
	}
	
	/**
	 * Created with the module object and shared by boot and release.
	 */
	private NotificationProducerImpl producer = new NotificationProducerImpl();
}
