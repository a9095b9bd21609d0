/*
 * Plugs the REST framework into the module system: boot registers the comet, remote analytic
 * transport and rule dispatcher services with the shared ServiceRegistrar, then hands the single
 * Comet executor to the dispatcher once it is available. release removes those three services
 * again. The module descriptor supplies fixed identity strings.
 */
package com.qualara.ae.rest;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.rest.comet.CometServiceImpl;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.rest.executors.Comet;
import com.qualara.ae.websocket.messaging.RemoteAnalyticApiTransportServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Binds together rest/cometing services
 * 
 *
 */
public class RestFrameworkModule implements ReleasableModule {
	
	/**
	 * Created once per module instance, so the same executor object is handed to the dispatcher.
	 */
	private RequestExecutor comet;

	public RestFrameworkModule() {
		comet = new Comet(); 
		
	}
	
	public void boot() {
		ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());		
		ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class,new RemoteAnalyticApiTransportServiceImpl());
		ServiceRegistrar.get().registerService(RuleDispatcher.class,new ReqDispatcher());


		// The executor is attached through a listener, so it reaches whichever dispatcher the
		// registrar reports as available.
		ServiceRegistrar.get().onService(RuleDispatcher.class,new ServiceRegistrar.ServiceListener() {
			
			@Override
			public void available() {
				((RuleDispatcher)ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);
			}
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is returned on each call, and all of its values are
		// constants.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "restframework";
			}
			
			@Override
			public String getVendor() {
				return "ExampleVendor";
			}
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getBuild() {
				return "3";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
		ServiceRegistrar.get().removeService(CometService.class);
		ServiceRegistrar.get().removeService(RuleDispatcher.class);
		
		// The null-returning lookup is used here, and the executor is only added when a dispatcher
		// is still registered.
		RuleDispatcher ruleDispatch = (RuleDispatcher)ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
		if(ruleDispatch != null) {
			ruleDispatch.addExecutors(comet);
		}
	}
}
