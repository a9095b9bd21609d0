package com.qualara.ae.sharedobjectmodel.stats;

/**
 * Statistics of one map or reduce task.
 */
public interface MapReduceTaskStats {

    long getStartTime();

    long getEndTime();

    String getTaskId();
}
