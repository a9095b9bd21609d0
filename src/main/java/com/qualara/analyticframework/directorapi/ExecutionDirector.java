package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;

/**
 * Directs an execution made of several plans: initialized with its parameters and context, it
 * gives the plan to run, then reads what the plan produced in its post-analysis.
 */
public interface ExecutionDirector {

    DirectorDescriptor getDescriptor();

    void init(Parameters params, DirectorContext context);

    /** The plan to run next; null when nothing needs to run before the post-analysis. */
    ExecutionPlan getExecutionPlan();

    /** The results of the run, from the results its plan produced. */
    DirectorExecutionResults postAnalyze(DirectorExecutionResults results);
}
