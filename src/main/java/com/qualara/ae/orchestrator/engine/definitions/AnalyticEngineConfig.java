package com.qualara.ae.orchestrator.engine.definitions;

/**
 * The configuration an engine is initialised with.
 */
public interface AnalyticEngineConfig {
}
