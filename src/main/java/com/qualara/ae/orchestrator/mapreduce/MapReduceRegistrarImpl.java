/*
 * Keeps job runner builders in one map keyed by the name each builder reports when it is
 * registered, so registering a second builder under the same name replaces the first; removal,
 * lookup and listing all read or change that same map.
 */
package com.qualara.ae.orchestrator.mapreduce;

import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.job.JobRunnerBuilder;

import java.util.HashMap;
import java.util.Map;

public class MapReduceRegistrarImpl implements MapReduceRegistrar {

	private Map<String, JobRunnerBuilder> jobRunners;
	
	public MapReduceRegistrarImpl() {
		jobRunners = new HashMap<String, JobRunnerBuilder>();
	}


	public void registerMapReduceRunner(JobRunnerBuilder runner) {
		jobRunners.put(runner.getName(), runner);
	}

	public void unRegisterMapReduceRunner(String name) {
		jobRunners.remove(name);
	}
	public void unRegisterAll() {
		jobRunners.clear();
	}
	
	public Iterable<String> getRegisteredNames() {
		// The key set is a view backed by the map, so later registrations and removals show
		// through it.
		return jobRunners.keySet();
	}
	
	public JobRunnerBuilder getMapReduceRunner(String name) {
		return jobRunners.get(name);
	}

	public Iterable<JobRunnerBuilder> getJobRunners() {
		return jobRunners.values();
	}




}
