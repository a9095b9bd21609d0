package com.qualara.analyticframework.api.listeners;

/** Told of the progress of the execution, from 0 to 1. */
public interface ProgressListener extends ExecutionListener {

    void onProgress(float progress);
}
