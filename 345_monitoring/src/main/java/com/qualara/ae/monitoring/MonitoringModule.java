/*
 * Ties the Monitoring singleton's lifecycle to the NotificationRegistrar service: once that
 * service becomes available, monitoring is started and registered as its consumer, and on release
 * it is stopped and unregistered if the service can still be found.
 */
package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class MonitoringModule implements ReleasableModule {

	
	public void boot() {
		//Monitoring's life cycle depends on whether NotificationRegistrar is available or not
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
			// Monitoring is started before it is registered, so it is already running when the
			// registrar gains it as a consumer.
			public void available() {
				Monitoring monitoring = Monitoring.get();
				monitoring.start();
				NotificationRegistrar registrar =
					(NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class);
				registrar.registerConsumer(monitoring);
			}
		});
		
	}

	
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor that returns only fixed strings.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "monitoring";
			}
			
			public String getVendor() {
				return "Example Vendor";
			}
			
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "319";
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	
	public void release() {
		// The null-returning lookup lets release run even if the registrar never appeared; in that
		// case monitoring is neither stopped nor unregistered.
		NotificationRegistrar service = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
		if (service != null) {
			Monitoring monitoring = Monitoring.get();
			monitoring.stop();
			service.unregisterConsumer(monitoring);
		}
	}

}
