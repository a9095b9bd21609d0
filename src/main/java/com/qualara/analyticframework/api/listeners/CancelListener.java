package com.qualara.analyticframework.api.listeners;

/** Told when the execution is cancelled. */
public interface CancelListener extends ExecutionListener {

    void onCancel();
}
