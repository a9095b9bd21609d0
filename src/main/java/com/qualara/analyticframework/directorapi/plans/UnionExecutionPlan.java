package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan that appends the records of several branches (run by the "UnionJob" shell).
 */
public interface UnionExecutionPlan extends ExecutionPlan {
}
