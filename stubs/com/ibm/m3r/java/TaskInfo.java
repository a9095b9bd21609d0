/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

/** When one task of a job ran. */
public class TaskInfo {

	private final int rank;
	private final long startTime;
	private final long endTime;

	public TaskInfo(int rank, long startTime, long endTime) {
		this.rank = rank;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int rank() {
		return rank;
	}

	public long startTime() {
		return startTime;
	}

	public long endTime() {
		return endTime;
	}
}
