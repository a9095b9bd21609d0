package com.qualara.ae.executionshelldef;

import com.qualara.ae.module.Module;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

/**
 * A module that adds one execution shell to the engine: boot registers it with the
 * ExecutionShellRegistrar (once that service is there), release unregisters it.
 */
public abstract class AbstractExecutionShellModule implements Module {

    public abstract ExecutionShell getExecutionShell();

    @Override
    public void boot() {
        ServiceRegistrar.get().onService(ExecutionShellRegistrar.class, new ServiceListener() {
            public void available() {
                ServiceRegistrar.get().getService(ExecutionShellRegistrar.class).registerShell(getExecutionShell());
            }
        });
    }

    public void release() {
        ExecutionShellRegistrar registrar = ServiceRegistrar.get().getServiceOrNull(ExecutionShellRegistrar.class);
        if (registrar != null) {
            registrar.unRegisterShell(getExecutionShell());
        }
    }
}
