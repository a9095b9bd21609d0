package com.qualara.mapreduce;

import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.functional.Function1;

/** Chooses the runner of a map-reduce job. */
public interface MapReduceSelector {

	JobRunner selectMapReduce(ShellContext ctx, MapReduceJob job);

	JobRunner selectMapReduce(ShellContext ctx, MapReduceJob job, Function1<JobRunner, Boolean> heuristics);
}
