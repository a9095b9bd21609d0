package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.api.stream.ExecutionStream;

/**
 * A plan run as a map-reduce job: the stream each mapper runs over its split, and the stream each
 * reducer runs (null for a map-only job).
 */
public interface MapReduceExecutionPlan extends ExecutionPlan {

	ExecutionStream getMapStream();

	ExecutionStream getReduceStream();
}
