package com.qualara.analyticframework.directorapi.plans;

/**
 * What a director asks the engine to run next; the kind of plan names the shell that runs it.
 */
public interface ExecutionPlan {
}
