/*
 * Plugs this module into the service registry: boot registers a comet service, a remote analytic
 * API transport service and a rule dispatcher, then waits for the dispatcher to be available
 * before adding the module's comet request executor to it. release undoes this, taking the
 * executor out of the dispatcher before removing the services. getModuleDescriptor supplies fixed
 * identifying strings. The comet field is the state that boot and release share, since both must
 * pass the same executor instance.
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
     * One executor instance lives as long as the module, so release removes exactly the object
     * that boot added.
     */
    private RequestExecutor comet = new Comet(); 
    
    @Override
    public void boot()
    {
        ServiceRegistrar.get().registerService(
            CometService.class,
            new CometServiceImpl());
        ServiceRegistrar.get().registerService(
            RemoteAnalyticApiTransportService.class,
            new RemoteAnalyticApiTransportServiceImpl());
        ServiceRegistrar.get().registerService(
            RuleDispatcher.class,
            new ReqDispatcher());
        // Hand the comet executor to the dispatcher once it is available
        ServiceRegistrar.get().onService(
            RuleDispatcher.class,
            new ServiceRegistrar.ServiceListener()
            {

                @Override
                public void available()
                {
                    // The dispatcher is looked up when the listener fires rather than captured
                    // from the registration above, so whichever instance is registered at that
                    // moment receives the executor.
                    RuleDispatcher dispatcher =
                        ServiceRegistrar.get().getService(
                            RuleDispatcher.class);
                    dispatcher.addExecutors(comet);
                }
            });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is built on each call, and every value it returns is a fixed
        // string.
        return new ModuleDescriptor()
        {

            @Override
            public String getModuleName()
            {
                return "restframework"; //$NON-NLS-1$
            }

            @Override
            public String getVendor()
            {
                return "IBM"; //$NON-NLS-1$
            }

            @Override
            public String getVersion()
            {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild()
            {
                return "406"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2011, 2012"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public void release()
    {
        // Takes the comet executor out of the dispatcher, then removes the three services that
        // boot() registered.
        RuleDispatcher dispatcher =
            ServiceRegistrar.get().getServiceOrNull(
                RuleDispatcher.class);
        // getServiceOrNull lets release run when no dispatcher is registered, for example if boot
        // never ran; the executor step is then skipped and only the removals below happen.
        if (dispatcher != null)
        {
            dispatcher.removeExecutors(this.comet);
        }
        ServiceRegistrar.get().removeService(
            RemoteAnalyticApiTransportService.class);
        ServiceRegistrar.get().removeService(
            CometService.class);
        ServiceRegistrar.get().removeService(
            RuleDispatcher.class);
    }

}
