/*
 * Hooks one report object into the notification service as a consumer for as long as the module is
 * loaded. The constructor makes the report, boot registers it once the registrar service is
 * announced, and release unregisters that same instance. getModuleDescriptor returns fixed
 * identification strings.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers an execution plan consumer for notifications
 */

public class ExecPlanReportingModule implements ReleasableModule {

	/**
	 * Boot and release both use this one instance, so the consumer that is unregistered is the one
	 * that was registered.
	 */
	private ExecPlanReport myReport;


	public ExecPlanReportingModule() {
		myReport = new ExecPlanReport();
	}
	
	public void boot() {
		// Registration waits on a listener instead of looking up the registrar now, so boot does
		// not depend on that service already existing.
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
			
			public void available() {
				// The registrar is looked up inside the callback, when the listener reports it
				// available.
				NotificationRegistrar notificationRegistrar = ServiceRegistrar.get().getService(NotificationRegistrar.class);
				notificationRegistrar.registerConsumer(myReport);
			}
		});
		
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all constants.
		return new ModuleDescriptor() {
			
			public String getModuleName() {				
				return "execplanreporting";
			}
			
			public String getVendor() {
				return "Acme";
			}
			
			public String getVersion() {
				return "2.0.0.1";
			}
			
			public String getBuild() {
				return "46" ;
			}
			
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2011, 2012";
			}
		};
	}


	public void release() {
		// The lookup may return null, for instance if the registrar never appeared; release then
		// unregisters nothing.
		NotificationRegistrar reg = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
		if (reg != null)
			reg.unregisterConsumer(myReport);
	}


}
