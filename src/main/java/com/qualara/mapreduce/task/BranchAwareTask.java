package com.qualara.mapreduce.task;

/** A task told which input branch it reads. */
public interface BranchAwareTask {

	void setBranchName(String branch);
}
