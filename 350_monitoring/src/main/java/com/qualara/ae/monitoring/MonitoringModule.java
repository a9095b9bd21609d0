/*
 * Ties the shared Monitoring instance to the module lifecycle. Boot waits for the notification
 * service, then starts monitoring and registers it as a notification consumer. Release stops and
 * unregisters it only if that service can still be found.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Monitoring module implementation
 */
public class MonitoringModule implements ReleasableModule {

	/**
	 * Dynamic service listener used to initialize the monitoring infrastructure
	 * once the notification service becomes available.
	 */
	@Override
	public void boot() {
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				Monitoring monitoring = Monitoring.get();
				// Monitoring is started before it is registered, so it is already running when it
				// joins the notification service's consumers.
				monitoring.start();
				ServiceRegistrar.get().getService(NotificationRegistrar.class)
						.registerConsumer(monitoring);
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return fixed strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "monitoring";
			}

			@Override
			public String getVendor() {
				return "Example Corp";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2012";
			}

		};
	}

	/**
	 * Unregister and stop the monitoring system
	 */
	@Override
	public void release() {
		NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getServiceOrNull(
				NotificationRegistrar.class);
		// If the notification service is absent, monitoring is neither stopped nor unregistered.
		if (notificationRegistrar != null) {
			Monitoring monitoring = Monitoring.get();
			monitoring.stop();
			notificationRegistrar.unregisterConsumer(monitoring);
		}
	}
}
