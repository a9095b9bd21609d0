package com.qualara.ae.orchestrator.engine.definitions;

/**
 * A tracker that holds the state of a realtime execution.
 */
public interface RealtimeStateAware {

    RealtimeState getState();

    void attachState(RealtimeState state);
}
