package com.qualara.mapreduce;

import com.qualara.mapreduce.job.JobRunnerBuilder;

/** The map-reduce runners known by name. */
public interface MapReduceRegistrar {

	void registerMapReduceRunner(JobRunnerBuilder runner);

	void unRegisterMapReduceRunner(String name);

	void unRegisterAll();

	Iterable<String> getRegisteredNames();

	JobRunnerBuilder getMapReduceRunner(String name);

	Iterable<JobRunnerBuilder> getJobRunners();
}
