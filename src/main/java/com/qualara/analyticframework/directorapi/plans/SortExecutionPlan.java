package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;

/**
 * A map-reduce plan whose records reach the reducers sorted (run by the "SortJob" shell).
 */
public interface SortExecutionPlan extends MapReduceExecutionPlan, SortSpec {
}
