package com.qualara.ae.mapreduce.common;

import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineConfig;
import com.qualara.mapreduce.job.JobProperties;

/**
 * The engine settings inside a map or reduce task: the properties of its job.
 */
public class AEMapReduceConfig implements AnalyticEngineConfig {

	private final JobProperties properties;

	public AEMapReduceConfig(JobProperties properties) {
		this.properties = properties;
	}

	public JobProperties getJobProperties() {
		return properties;
	}
}
