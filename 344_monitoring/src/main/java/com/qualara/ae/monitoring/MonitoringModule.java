/*
 * Keeps the monitoring singleton tied to the notification service: boot waits for that service
 * before starting monitoring and registering it as a consumer, and release stops and unregisters
 * it only if the service is still there.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule {

	public void boot() {
		// wait for NotificationRegistrar service
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {

			// Monitoring is started before it is registered, so it is already running when
			// notifications can reach it.
			public void available() {
				Monitoring monitoring = Monitoring.get();
				monitoring.start();
				// register on the notification service
				NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getService(NotificationRegistrar.class);
				notificationRegistrar.registerConsumer( monitoring );
			}
		});
	}

	/**
	 * Builds a new anonymous descriptor on each call, with fixed strings as its values.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "monitoring";
			}

			public String getVendor() {
				return "IBM";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "101";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
	}
	
	public void release() {
		// unregister from NotificationRegistrar
		NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);

		// When the service is already gone, monitoring is neither stopped nor unregistered.
		if( notificationRegistrar != null ) {
			Monitoring monitoring = Monitoring.get();
			monitoring.stop();
			notificationRegistrar.unregisterConsumer( monitoring );
		}
	}

}
