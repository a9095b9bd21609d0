package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan run by another director runner (the "DirectorRunnerShell" shell).
 */
public interface MetaExecutionPlan extends ExecutionPlan {
}
