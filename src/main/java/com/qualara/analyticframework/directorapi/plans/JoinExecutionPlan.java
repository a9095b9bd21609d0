package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan that joins the records of several branches (run by the "JoinJob" shell).
 */
public interface JoinExecutionPlan extends ExecutionPlan {

	/** How records without a match in the other branches are kept. */
	enum JoinType {
		Inner, Outer, Left, Right
	}
}
