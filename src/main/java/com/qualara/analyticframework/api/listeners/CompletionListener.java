package com.qualara.analyticframework.api.listeners;

/** Told when the execution has completed. */
public interface CompletionListener extends ExecutionListener {

    void onComplete();
}
