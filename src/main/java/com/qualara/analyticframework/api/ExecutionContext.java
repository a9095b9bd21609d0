package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.listeners.ExecutionListener;

/** What a running stream knows of its execution. */
public abstract class ExecutionContext {

    public abstract String getExecutionId();

    /** Resolves a path token of a component parameter to a real location. */
    public abstract String resolvePath(String adapterToken);

    /** The seed for random numbers of the execution. */
    public abstract int getContextSeed();

    /** The properties handed to the components; none by default. */
    public ContextProperties getProperties() {
        return new ContextProperties();
    }

    /** The listener told of outputs and events; none by default. */
    public ExecutionListener getExecutionListener() {
        return null;
    }

    /** Whether the stream runs without data (e.g. only to compute output data models). */
    public boolean isNoDataMode() {
        return false;
    }
}
