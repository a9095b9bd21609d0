package com.qualara.ae.rest;

import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;

/**
 * A module that adds its executors to the rule dispatcher once the dispatcher is registered, and
 * takes them out again on release.
 */
public abstract class AbstractRuleDispatcherRegistrationModule implements ReleasableModule {

    public abstract List<RequestExecutor> getRequestExecutors();

    @Override
    public void boot() {
        ServiceRegistrar.get().onService(RuleDispatcher.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                ServiceRegistrar.get().getService(RuleDispatcher.class)
                        .addExecutors(getRequestExecutors().toArray(new RequestExecutor[0]));
            }
        });
    }

    @Override
    public void release() {
        RuleDispatcher dispatcher = ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
        if (dispatcher != null) {
            dispatcher.removeExecutors(getRequestExecutors().toArray(new RequestExecutor[0]));
        }
    }
}
