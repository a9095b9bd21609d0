/*
 * Lazily sums size and split counts over the job's input locations and caches both totals; because
 * zero means not yet computed, a job whose inputs really total zero is summed again on every call.
 */
package com.qualara.ae.orchestrator.mapreduce;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.job.JobSizeMeta;
import com.qualara.mapreduce.job.MapReduceJob;

public abstract class SizeableMapReduceJob 
implements MapReduceJob, JobSizeMeta {
	
	private long size;
	private int splits;

	
	public Long getTotalSize() {
		if (size == 0)
			computeDim();
		return size;
	}

	public Integer getTotalSplits() {
		if (splits == 0)
			computeDim();
		return splits;
	}

	public Integer getMappersCountHint() {
		return null;
	}

	/**
	 * Both fields are reset before summing so a repeat pass does not add to the old totals; one
	 * pass fills both.
	 */
	private void computeDim() {
		size = 0;
		splits = 0;
		for (LocInfo locInfo : getInputLocations()) {
			size += locInfo.getSize();
			splits += locInfo.getTotalSplits();;
		}
	}


}
