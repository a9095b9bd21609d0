package com.qualara.mapreduce.job;

/** Size hints of a job's input. */
public interface JobSizeMeta {

	Long getTotalSize();

	Integer getTotalSplits();

	/** The number of mappers to run, or null to run one per split. */
	Integer getMappersCountHint();
}
