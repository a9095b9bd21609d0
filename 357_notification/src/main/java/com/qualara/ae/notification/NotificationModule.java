/*
 * Starts and stops the notification module: boot registers one producer under two service
 * interfaces and then starts it, while release closes it and removes both registrations.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This is the main entry point for the notification module, and it defines
 * the module descriptor for this module. 
 * 
 */
public class NotificationModule implements ReleasableModule
{

	/** Notification producer */
	private NotificationProducerImpl producer = new NotificationProducerImpl();



	public void boot()
	{
		// The same producer object backs both interfaces, so a lookup of either type reaches one
		// shared instance.
		ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
		ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
		// Started only after both registrations, so it can already be found through the registrar
		// when it begins.
		this.producer.start();
	}


	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor that returns constant values.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName() { return "notification"; }
			
			@Override
			public String getVendor() { return "ExampleVendor"; }
			
			@Override
			public String getVersion() { return "3.6.0.0"; }
			
			@Override
			public String getBuild() { return "358"; }
			
			@Override
			public String getCopyright() { return "(c) Copyright ExampleVendor 2011, 2012"; } 
		};
	}

	
	@Override
	public void release()
	{
		// The producer is closed before its registrations are removed, the reverse of the boot
		// order.
		this.producer.close();
		ServiceRegistrar.get().removeService(NotificationProducer.class);
		ServiceRegistrar.get().removeService(NotificationRegistrar.class);
	}
}
