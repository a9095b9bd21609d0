package com.qualara.analyticframework.directorapi.plans;

import com.qualara.utilities.functional.Tuple2;

import java.io.InputStream;
import java.util.Collection;

/**
 * A map-reduce plan whose map stream runs once per instruction (run by the "TaskParallelJob" shell).
 */
public interface TaskParallelPlan extends MapReduceExecutionPlan {

	/** A name for the instructions, and the instructions, one stream each. */
	Tuple2<String, Collection<InputStream>> getMapperInstructions();

	/** The number of targets the tasks are spread over. */
	int getNumberOfTargets();
}
