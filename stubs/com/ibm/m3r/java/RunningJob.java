/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

import java.util.List;

/**
 * A submitted job. States: 1 waiting, 2 starting, 3 running, 4 succeeded, 5 failed, 6 killed.
 * getTaskInfos(1) gives the map tasks, getTaskInfos(2) the reduce tasks.
 */
public interface RunningJob {

	int getState();

	void waitForCompletion();

	Counters getCounters();

	List<TaskInfo> getTaskInfos(int kind);

	void kill();

	/** Throws MultipleExceptions holding the task failures, if any. */
	void throwUncheckedIfFailed();
}
