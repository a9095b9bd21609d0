/*
 * Plugs the REST framework into the module lifecycle: boot registers comet, remote analytic
 * transport and rule-dispatch services with the global ServiceRegistrar, then hooks the module's
 * single Comet executor into the dispatcher once that service is available, and release removes
 * the three services.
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
	 * One Comet executor instance is created per module and shared by the boot-time listener and
	 * release.
	 */
	private RequestExecutor comet = new Comet();

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());
		ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class, new RemoteAnalyticApiTransportServiceImpl());
		ServiceRegistrar.get().registerService(RuleDispatcher.class, new ReqDispatcher());
		// The listener waits until RuleDispatcher is available and then fetches it from the
		// registrar, rather than holding a reference to the ReqDispatcher built above.
		ServiceRegistrar.get().onService(RuleDispatcher.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				((RuleDispatcher)ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);
			}

		});

	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor that returns fixed constant metadata.
		return new ModuleDescriptor(){

			@Override
			public String getModuleName() {
				return "restframework";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

		};
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
		ServiceRegistrar.get().removeService(CometService.class);
		ServiceRegistrar.get().removeService(RuleDispatcher.class);
		RuleDispatcher dispatcher = (RuleDispatcher)ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
		if(dispatcher != null) {
			dispatcher.addExecutors(comet);
		}
	}

}
