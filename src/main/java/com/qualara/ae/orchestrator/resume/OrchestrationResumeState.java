package com.qualara.ae.orchestrator.resume;

/**
 * The state of an orchestration that a resumed run starts from.
 */
public interface OrchestrationResumeState {
}
