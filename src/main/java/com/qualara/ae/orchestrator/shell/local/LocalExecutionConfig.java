/*
 * Runs streams in this process. Its component provider is looked up in the service registrar on
 * each call and may be null when none is registered.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.ComponentProviderAware;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Runs streams in this process with the components deployed here.
 */
public class LocalExecutionConfig implements ExecutionConfig, ComponentProviderAware {

    public ComponentProvider getComponentProvider() {
        return ServiceRegistrar.get().getServiceOrNull(ComponentProvider.class);
    }
}
