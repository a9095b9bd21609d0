package com.qualara.mapreduce.job;

/**
 * How big the input of a job is.
 */
public interface JobSizeMeta {

    Long getTotalSize();

    Integer getTotalSplits();

    Integer getMappersCountHint();
}
