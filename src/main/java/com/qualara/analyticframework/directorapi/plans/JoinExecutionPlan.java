package com.qualara.analyticframework.directorapi.plans;

import java.util.List;

/**
 * A plan that joins the records of several branches (run by the "JoinJob" shell).
 */
public interface JoinExecutionPlan extends ExecutionPlan {

	/** How records without a match in the other branches are kept. */
	enum JoinType {
		Inner, Outer, Left, Right
	}

	/** A record of the left branch matches one of the right branch when the two fields are equal. */
	interface Criterion {
		String getLeftBranch();

		String getLeftField();

		String getRightBranch();

		String getRightField();
	}

	JoinType getJoinType();

	/** The criteria a combination of records must all meet. */
	List<Criterion> getCriteria();
}
