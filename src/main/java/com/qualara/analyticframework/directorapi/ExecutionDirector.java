package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;

/**
 * Directs an execution made of several plans: initialized with its parameters and context, it
 * gives the plan to run, then reads what the plan produced in its post-analysis. A director that
 * plans nothing of its own keeps the defaults: nothing to initialize, no plan (its run is then
 * its post execution), and the results passed on as they are.
 */
public interface ExecutionDirector {

    DirectorDescriptor getDescriptor();

    default void init(Parameters params, DirectorContext context) {
    }

    /** The plan to run next; null when nothing needs to run before the post-analysis. */
    default ExecutionPlan getExecutionPlan() {
        return null;
    }

    /** The results of the run, from the results its plan produced. */
    default DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
        return results;
    }
}
