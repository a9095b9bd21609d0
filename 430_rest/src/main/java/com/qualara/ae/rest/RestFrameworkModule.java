/*
 * Plugs a REST layer into the module lifecycle. boot registers a comet service, a remote analytic
 * API transport service and a rule dispatcher with the shared registrar, then adds the comet
 * request executor to the dispatcher once that service is reported available. release undoes this,
 * taking the executor out before removing the services. The descriptor supplies fixed name,
 * vendor, version and build strings.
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
     * One executor instance is held in a field so release removes the same object that boot added.
     */
    private RequestExecutor comet = new Comet();

    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());
        ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class, new RemoteAnalyticApiTransportServiceImpl());
        ServiceRegistrar.get().registerService(RuleDispatcher.class, new ReqDispatcher());
        // The executor is added inside the listener callback, when the registrar reports the
        // dispatcher available; the cast relies on the registered service implementing
        // RuleDispatcher.
        ServiceRegistrar.get().onService(RuleDispatcher.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                ((RuleDispatcher) ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call; every value it returns is a fixed
        // literal.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "restframework";
            }

            public String getVendor() {
                return "ExampleVendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "29";
            }

            public String getCopyright() {
                return "(c) Copyright ExampleVendor 2011, 2012";
            }

        };
    }

    @Override
    public void release() {
        // Takes the comet executor out of the dispatcher, if there is one, then removes the three
        // services that boot registers.
        RuleDispatcher dispatcher = (RuleDispatcher) ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
        // The null check keeps release from throwing when no dispatcher is registered, for example
        // if boot never ran.
        if (dispatcher != null) {
            dispatcher.removeExecutors(comet);
        }
        ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
        ServiceRegistrar.get().removeService(CometService.class);
        // The dispatcher is removed last, after the executor has already been taken out of it.
        ServiceRegistrar.get().removeService(RuleDispatcher.class);
    }
}
