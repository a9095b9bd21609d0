/*
 * Ties the shared Monitoring instance to the lifetime of the NotificationRegistrar service and
 * supplies fixed module metadata. Boot waits for the registrar, then starts monitoring and
 * registers it as a consumer; release stops and unregisters it only if the registrar can still be
 * found.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule {

	public MonitoringModule() {
	}

	@Override
	public void boot() {
		// Starting is done only inside the listener, so monitoring is never started from boot
		// without a registrar to join.
		ServiceRegistrar.get().onService(NotificationRegistrar.class,
				new ServiceRegistrar.ServiceListener() {

					@Override
					public void available() {
						Monitoring mon = Monitoring.get();
						mon.start();
						ServiceRegistrar.get().getService(NotificationRegistrar.class)
								.registerConsumer(mon);
					}
				});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "monitoring";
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
	}

	@Override
	public void release() {
		// If the registrar is absent, monitoring is neither stopped nor unregistered.
		NotificationRegistrar registrar = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
		if (null != registrar) {
			Monitoring monitoring = Monitoring.get();
			monitoring.stop();
			registrar.unregisterConsumer(monitoring);
		}
	}

}
