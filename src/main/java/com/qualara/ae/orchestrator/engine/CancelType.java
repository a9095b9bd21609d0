package com.qualara.ae.orchestrator.engine;

/**
 * Why an execution is canceled.
 */
public enum CancelType {
    /** Asked by the user: recorded in history and told to the monitor. */
    USER,
    /** The engine closes. */
    SHUTDOWN
}
