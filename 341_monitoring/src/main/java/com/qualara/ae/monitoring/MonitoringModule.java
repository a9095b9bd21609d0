/*
 * Ties a Monitoring instance to the module lifecycle. Boot waits until a NotificationRegistrar
 * service becomes available, then starts monitoring and subscribes it as a notification consumer.
 * Release stops and unsubscribes it only if that registrar can still be found. The descriptor
 * returns fixed identity strings.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		// start monitoring once the notification service
		//  becomes available
		ServiceRegistrar.get().onService( NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available()
			{
				final Monitoring self = Monitoring.get();
				// Starting before registering means the monitor is already running when it is
				// subscribed.
				self.start();
				// This runs inside the availability callback, so the registrar is looked up after
				// it was announced.
				NotificationRegistrar reg = 
					ServiceRegistrar.get().getService(NotificationRegistrar.class);
				reg.registerConsumer(self);
			}
		});
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor()
		{	
			@Override
			public String getVersion()
			{
				return "2.0.0.1";
			}
			
			@Override
			public String getVendor()
			{
				return "Example Vendor";
			}
			
			@Override
			public String getModuleName()
			{
				return "monitoring";
			}
			
			@Override
			public String getCopyright()
			{
				return "(c) Copyright Example Vendor 2011, 2012";
			}
			
			@Override
			public String getBuild()
			{
				return "46";
			}
		};
	}
	
	@Override
	public void release()
	{
		NotificationRegistrar reg = 
			ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
		// With no registrar present, the monitor is neither stopped nor unregistered.
		if (reg != null)
		{
			final Monitoring monitor = Monitoring.get();
			monitor.stop();
			
			reg.unregisterConsumer(monitor);
		}
	}
}
