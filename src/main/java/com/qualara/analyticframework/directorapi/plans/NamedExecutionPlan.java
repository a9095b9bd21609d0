package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan run by the execution shell registered under its name.
 */
public interface NamedExecutionPlan extends ExecutionPlan {

	String getName();
}
