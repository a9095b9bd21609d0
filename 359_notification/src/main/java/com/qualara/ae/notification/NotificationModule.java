/*
 * Wires one notification producer into the module lifecycle: boot publishes it under two service
 * interfaces and starts it, and release closes it and withdraws both registrations.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class NotificationModule implements ReleasableModule {

	/**
	 * Created once in the constructor and registered under both service types, so producer and
	 * registrar callers reach the same object.
	 */
	private NotificationProducerImpl producer;
	
	
	public NotificationModule() {
		this.producer = new NotificationProducerImpl();
	}

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
		
		producer.start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all fixed strings.
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getVendor() {
				return "ExampleVendor";
			}
			
			@Override
			public String getModuleName() {
				return "notification";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor Corp. 2011, 2012";
			}

			@Override
			public String getBuild() {
				return "319";
			}
		};
	}

	@Override
	public void release() {
		// Closed before its registrations are removed, the reverse of boot's register-then-start
		// order.
		producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);
	}

}
