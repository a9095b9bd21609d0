/*
 * Describes a map-reduce job that runs ComputingMapper and ComputingReducer, with DualKey keys and
 * BinRecord values for both the map and the reduce output. Callers fill in the user, execution
 * plan, resources, output path and input locations through setters, and the framework reads them
 * back through the getters. The job name is built from two job properties. Output format, sort and
 * grouping comparators and partitioner are all reported as null, the reducer count as -1 and the
 * target count as 0.
 */
package com.qualara.ae.taskparallel.job;

import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.taskparallel.job.computing.ComputingMapper;
import com.qualara.ae.taskparallel.job.computing.ComputingReducer;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.job.TargetsSizeAware;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.task.Task;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TPJob implements MapReduceJob, TargetsSizeAware {
	private static final Logger log = Logger.getLogger(TPJob.class);

	private JobProperties properties;
	private JobResources resources;
	private String outputPath;
	private List<LocInfo> inputLocations;
	private User user;
	private ExecutionPlan plan;
	
	/**
	 * Properties start empty and the user is fixed here; resources, output path, input locations
	 * and plan stay null until their setters run.
	 */
	public TPJob(User user) {
		properties = new JobProperties();
		this.user = user;
	}

	
	@Override
	public ExecutionPlan getAFExecutionPlan() {
		return this.plan;
	}
	
	/**
	 * Returns this so the call can be chained, and getAFExecutionPlan hands the same plan back.
	 */
	public MapReduceJob setExecutionPlan(ExecutionPlan plan) {		
		this.plan = plan;
		return this;
	}
	
	@Override
	public String getName() {
		// Falls back to the literal "consumer" and "user" when "ae.consumer" or "ae.user.name" is
		// unset.
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), 
			properties.get("ae.user.name", "user"), "TaskParallel");
	}

	public String getOutputPath() {
		return outputPath;
	}

	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		// The system info is ignored and -1 is returned instead of a count.
		return -1;
	}

	@Override
	public JobProperties getProperties() {
		return properties;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public JobResources getResources() {
		return resources;
	}

	@Override
	public void setResources(JobResources resources) {
		this.resources = resources;
	}

	@Override
	public void onProgress(float mapperProgress, float reducerProgress) {
		// Guarded so the message string is built only when DEBUG is enabled.
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Progress: " + mapperProgress + " / " + reducerProgress);
		}
	}

	@Override
	public Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		return null;
	}

	@Override
	public Class<? extends Task> getMapperClass() {
		return ComputingMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return ComputingReducer.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		return DualKey.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputValueClass() {
		return BinRecord.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputKeyClass() {
		return DualKey.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputValueClass() {
		return BinRecord.class;
	}

	@Override
	public Class<? extends Comparator<DualKey>> getSortComparator() {
		return null;
	}

	@Override
	public Class<? extends Comparator<DualKey>> getKeyGroupingComparator() {
		return null;
	}

	@Override
	public void addInputPaths(List<LocInfo> inputFiles) {
		// Keeps the given list reference, so a second call replaces the earlier locations rather
		// than adding to them.
		this.inputLocations = inputFiles;
	}

	@Override
	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		return null;
	}

	@Override
	public User getUser() {
		return user;
	}


	@Override
	public Collection<LocInfo> getInputLocations() {
		return inputLocations;
	}


	@Override
	public int getNumberOfTargets() {
		// Always reports zero targets, whatever inputs were added.
		return 0;
	}
	
	@Override
	public boolean canCacheResults() {
		// Results of this job are never marked cacheable.
		return false;
	}
}
