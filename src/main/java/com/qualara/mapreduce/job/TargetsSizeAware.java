package com.qualara.mapreduce.job;

/**
 * A task-parallel job that knows how many targets it has.
 */
public interface TargetsSizeAware {

    int getNumberOfTargets();
}
