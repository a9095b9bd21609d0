/*
 * Registers this module's services with the shared ServiceRegistrar on boot and removes them on
 * release. Boot registers a comet service, a transport service and a dispatcher, then waits for
 * the dispatcher to be reported available before handing it the module's Comet executor. The
 * descriptor reports fixed identifying strings.
 */
package com.qualara.ae.rest;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.rest.comet.CometServiceImpl;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.rest.executors.Comet;
import com.qualara.ae.websocket.messaging.RemoteAnalyticApiTransportServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class RestFrameworkModule implements ReleasableModule
{
	/**
	 * The single executor instance given to the dispatcher, kept in a field so boot and release
	 * use the same object.
	 */
	private RequestExecutor comet = new Comet();

	@Override
	public void boot()
	{
		// load the CometService
		ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());
		ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class, new RemoteAnalyticApiTransportServiceImpl());
		ServiceRegistrar.get().registerService(RuleDispatcher.class, new ReqDispatcher());

		// The listener looks the dispatcher up from the registrar when it becomes available, so
		// the executor goes to whichever dispatcher is registered then.
		ServiceRegistrar.get().onService(RuleDispatcher.class, new ServiceRegistrar.ServiceListener() {
			
			public void available()
			{
				((RuleDispatcher)ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);
			}

		});

	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor whose getters return constants.
		return new ModuleDescriptor()
		{

			@Override
			public String getBuild()
			{
				return "39";
			}

			@Override
			public String getVendor()
			{
				return "Acme Corp";
			}

			@Override
			public String getVersion()
			{
				return "3.6.0.0";
			}

			@Override
			public String getModuleName()
			{
				return "restframework";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Acme Corp. 2011, 2012";
			}
		};
	}

	@Override
	public void release()
	{
		// Removes the three services that boot registered.
		ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
		ServiceRegistrar.get().removeService(CometService.class);
		ServiceRegistrar.get().removeService(RuleDispatcher.class);
		
		
        RuleDispatcher dispatcher = (RuleDispatcher)ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
        // The lookup can return null, so the executor is only added when a dispatcher is found.
        if (dispatcher != null)
            dispatcher.addExecutors(comet);
	}

}
