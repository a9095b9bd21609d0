package com.qualara.mapreduce.task;

import com.qualara.mapreduce.job.JobProperties;

import java.util.Collection;

/** What a task knows of the job and of itself while it runs. */
public interface TaskContext {

	JobProperties getJobProperties();

	int getJobId();

	int getTaskId();

	boolean isMapper();

	Collection<String> getLocalCacheFiles();

	Collection<String> getLocalCacheArchives();

	Counter getCounter(String counterGroup, String counterName);

	/** Publishes a message about the task (with the failure that caused it, if any). */
	void notifyMessage(String message, Throwable cause);
}
