package com.qualara.analyticframework.directorapi.plans;

/**
 * Plans run at the same time, each as its own iteration; the run goes on when all have ended.
 */
public interface ParallelExecutionPlan extends ExecutionPlan {

	Iterable<ExecutionPlan> plans();
}
