/*
 * Registers three services with the shared ServiceRegistrar at boot, then uses an availability
 * listener to attach a Comet request executor to the RuleDispatcher. The listener looks the
 * dispatcher up when notified, so the executor reaches whatever instance the registrar then holds.
 * The descriptor supplies fixed identification strings.
 */
package com.qualara.ae.rest;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.rest.comet.CometServiceImpl;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.rest.executors.Comet;
import com.qualara.ae.websocket.messaging.RemoteAnalyticApiTransportServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class RestFrameworkModule implements ReleasableModule {
	
	/**
	 * One executor instance, created with the module, is handed to the dispatcher in both boot and
	 * release.
	 */
	private RequestExecutor comet = new Comet();

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());
		ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class, new RemoteAnalyticApiTransportServiceImpl());
		ServiceRegistrar.get().registerService(RuleDispatcher.class, new ReqDispatcher());
		// Hook the comet executor into the dispatcher once it becomes available
		ServiceRegistrar.get().onService(RuleDispatcher.class, new ServiceRegistrar.ServiceListener() {
			// The dispatcher is fetched again here instead of reusing the instance registered
			// above, so a replacement registered later also receives the executor.
			@Override
			public void available() {
				((RuleDispatcher)ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);				
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, returning only constants.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "restframework";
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
				return "101";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// Unregisters the same three service types that boot registered.
		ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
		ServiceRegistrar.get().removeService(CometService.class);
		ServiceRegistrar.get().removeService(RuleDispatcher.class);
		RuleDispatcher dispatcher = (RuleDispatcher) ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
		if (dispatcher != null){
			dispatcher.addExecutors(comet);
		}
	}
	
}
