package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan that joins branches on a condition other than equal keys (run by the "NonEquiJoinJob" shell).
 */
public interface NonEquiJoinPlan extends ExecutionPlan {
}
