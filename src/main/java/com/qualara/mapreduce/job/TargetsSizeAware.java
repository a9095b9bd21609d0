package com.qualara.mapreduce.job;

/** A job that knows how many targets (task-parallel instructions) it runs. */
public interface TargetsSizeAware {

	int getNumberOfTargets();
}
