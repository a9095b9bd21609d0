package com.qualara.mapreduce.job;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.exceptions.JobException;
import com.qualara.utilities.functional.Function0Unit;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Runs map-reduce jobs on one engine. read and write save and restore the runner's state for a
 * resumed execution.
 */
public interface JobRunner {

	/** Runs the job to its end; done (may be null) is called after a successful run. */
	MapReduceJobStats run(MapReduceJob job, ExecutionTracker tracker, Function0Unit done) throws JobException;

	void cancel(MapReduceJob job) throws JobException;

	MapReduceSystemInfo getSystemInfo() throws JobException;

	void read(DataInput in);

	void write(DataOutput out);
}
