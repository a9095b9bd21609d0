package com.qualara.analyticframework.api;

/** Runs an execution stream in process. */
public abstract class StreamExecutor {

    /** Runs the stream to its end and releases it. */
    public abstract void executeAndTerminate();

    /** The outputs of the components that give to the application, by component id. */
    public abstract IdMapping<ComponentOutput> getOutputs();

    public abstract void cancel();

    /** Releases the stream's components. */
    public abstract void terminate();
}
