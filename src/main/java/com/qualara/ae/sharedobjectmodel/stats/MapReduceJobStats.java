/*
 * One job run's name, environment, start and end times, named counters, and per-task map and
 * reduce statistics.
 */
package com.qualara.ae.sharedobjectmodel.stats;

import java.util.Map;

/**
 * Statistics of one job run.
 */
public interface MapReduceJobStats {

    long getStartTime();

    long getEndTime();

    String getJobName();

    Iterable<MapReduceTaskStats> getMapStats();

    Iterable<MapReduceTaskStats> getReduceStats();

    String getEnvironmentName();

    Map<String, Long> getCounters();
}
