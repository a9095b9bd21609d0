package com.qualara.mapreduce.job;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.utilities.functional.Function0Unit;

/**
 * Runs map-reduce jobs on one engine.
 */
public interface JobRunner {

    MapReduceJobStats run(MapReduceJob job, ExecutionTracker tracker, Function0Unit done);

    void cancel(MapReduceJob job);

    MapReduceSystemInfo getSystemInfo();
}
