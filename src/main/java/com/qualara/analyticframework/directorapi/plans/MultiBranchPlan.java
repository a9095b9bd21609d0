package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan over several input branches: the director's own input becomes a branch like the others.
 */
public interface MultiBranchPlan extends ExecutionPlan {
}
