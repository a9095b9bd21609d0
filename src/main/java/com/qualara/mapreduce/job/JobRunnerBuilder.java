package com.qualara.mapreduce.job;

/** Makes runners of one map-reduce engine, known by its name. */
public interface JobRunnerBuilder {

	String getName();

	JobRunner build();
}
