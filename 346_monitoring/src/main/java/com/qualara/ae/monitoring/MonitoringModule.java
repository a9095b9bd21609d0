/*
 * Ties the shared Monitoring instance to the notification service. During boot, start-up waits for
 * a listener on NotificationRegistrar; at that point Monitoring is started and registered as a
 * consumer. Release stops and unregisters it only if the registrar can still be looked up.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule {

	public MonitoringModule() {
		super();
	}

	public void boot() {
		// Start-up is deferred to the listener's available callback rather than done directly in
		// boot.
		ServiceRegistrar.get().onService(NotificationRegistrar.class,
				new ServiceRegistrar.ServiceListener() {

					public void available() {
						Monitoring monitoring = Monitoring.get();
						// Monitoring is started before registration, so it is already running once
						// it becomes a consumer.
						monitoring.start();
						NotificationRegistrar notificationRegistrar = (NotificationRegistrar) ServiceRegistrar
								.get().getService(NotificationRegistrar.class);
						notificationRegistrar.registerConsumer(monitoring);
					}
				});

	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return constant strings.
		return new ModuleDescriptor() {

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getVendor() {
				return "ExampleCorp";
			}

			public String getModuleName() {
				return "monitoring";
			}

			public String getCopyright() {
				return "(c) Copyright ExampleCorp 2011, 2012";
			}

			@Override
			public String getBuild() {
				return "29";
			}
		};
	}

	public void release() {
		NotificationRegistrar registrar = (NotificationRegistrar) ServiceRegistrar
				.get().getServiceOrNull(NotificationRegistrar.class);
		// Without a registrar, release does nothing, so Monitoring is neither stopped nor
		// unregistered.
		if (registrar != null) {
			Monitoring monitoring = Monitoring.get();
			monitoring.stop();
			registrar.unregisterConsumer(monitoring);
		}
	}
}
