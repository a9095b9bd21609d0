package com.qualara.mapreduce.job;

/**
 * Makes the runners of one engine.
 */
public interface JobRunnerBuilder {

    String getName();

    JobRunner build();
}
