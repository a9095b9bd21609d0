package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan a director gives for one iteration; its kind chooses the shell that runs it.
 */
public interface ExecutionPlan {
}
