package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.runtime.LocalStreamExecutor;
import com.qualara.utilities.services.ServiceRegistrar;

/** Runs an execution stream in process. */
public abstract class StreamExecutor {

    /** An executor of the stream in this process, with the components of the configuration. */
    public static StreamExecutor newExecutor(ExecutionStream stream, ExecutionContext context, ExecutionConfig config) {
        ComponentProvider provider = config instanceof ComponentProviderAware
                ? ((ComponentProviderAware) config).getComponentProvider()
                : ServiceRegistrar.get().getServiceOrNull(ComponentProvider.class);
        return new LocalStreamExecutor(stream, context, provider);
    }

    /** Runs the stream to its end and releases it. */
    public abstract void executeAndTerminate();

    /** The outputs of the components that give to the application, by component id. */
    public abstract IdMapping<ComponentOutput> getOutputs();

    public abstract void cancel();

    /** Releases the stream's components. */
    public abstract void terminate();
}
