package com.qualara.mapreduce;

/** What a map-reduce runner offers: its task capacities, name and version. */
public interface MapReduceSystemInfo {

	int getMapCapacity();

	int getReduceCapacity();

	int getTasksCapacity();

	String getName();

	String getVersion();
}
