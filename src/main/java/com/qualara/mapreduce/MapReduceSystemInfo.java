package com.qualara.mapreduce;

/**
 * What a map-reduce runner is and can take.
 */
public interface MapReduceSystemInfo {

    String getName();

    String getVersion();

    int getMapCapacity();

    int getReduceCapacity();

    int getTasksCapacity();
}
