package com.qualara.analyticframework.api.listeners;

/** Told when the execution fails. */
public interface ErrorListener extends ExecutionListener {

    void onError(Throwable error);
}
