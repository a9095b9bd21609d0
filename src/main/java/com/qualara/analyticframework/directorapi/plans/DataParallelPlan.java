package com.qualara.analyticframework.directorapi.plans;

/**
 * A map-reduce plan over splits of the input data (run by the "DataParallelJob" shell).
 */
public interface DataParallelPlan extends MapReduceExecutionPlan {
}
