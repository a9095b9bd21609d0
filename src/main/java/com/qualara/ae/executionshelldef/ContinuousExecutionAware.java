package com.qualara.ae.executionshelldef;

/**
 * A runner that can keep running on a realtime input.
 */
public interface ContinuousExecutionAware {

    void setContinuousExecution(boolean continuous);
}
