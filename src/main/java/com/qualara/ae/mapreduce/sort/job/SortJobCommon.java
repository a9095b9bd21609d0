/*
 * Holds what the three sort jobs share and answers the framework's questions about a job from it:
 * its name, user, properties, resources, input locations and output path. Subclasses supply only
 * the tasks, the key and value types and the reducer count. The properties and the input list are
 * created once per job and handed out, so callers fill them in before the job runs.
 */
package com.qualara.ae.mapreduce.sort.job;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.orchestrator.mapreduce.SizeableMapReduceJob;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.mapreduce.output.OutputFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * What the three jobs of a sort share: settings, input, output folder and resources. Each job
 * reports its progress inside its share of the whole sort, from {@code progressFrom} to
 * {@code progressTo}. The tasks write their own files, so no job has an output format.
 */
public abstract class SortJobCommon extends SizeableMapReduceJob {

	/**
	 * Filled by callers through getProperties; getName reads the consumer and user from it.
	 */
	private final JobProperties properties = new JobProperties();
	/**
	 * getInputLocations returns this list itself, so locations added to it become the job's input.
	 */
	private final List<LocInfo> inputLocations = new ArrayList<LocInfo>();
	private final User user;
	private final ExecutionTracker tracker;
	private final String name;
	private final float progressFrom;
	private final float progressTo;
	/**
	 * Stays null until setResources is called.
	 */
	private JobResources resources;
	/**
	 * Stays null until setOutputPath is called.
	 */
	private String outputPath;

	protected SortJobCommon(User user, ExecutionTracker tracker, String name, float progressFrom, float progressTo) {
		this.user = user;
		this.tracker = tracker;
		this.name = name;
		this.progressFrom = progressFrom;
		this.progressTo = progressTo;
	}

	@Override
	public String getName() {
		// The name depends on "ae.consumer" and "ae.user.name" at the time of the call, falling
		// back to "consumer" and "user" when they are unset.
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), properties.get("ae.user.name", "user"),
				name);
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public JobProperties getProperties() {
		return properties;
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
	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public Collection<LocInfo> getInputLocations() {
		return inputLocations;
	}

	@Override
	public void onProgress(float mapperProgress, float reducerProgress) {
		// Mapper progress counts for 70% of a job and reducer progress for 30%, scaled into the
		// job's share. For the balancing job (0.1 to 0.2) with mappers done and the reducer not
		// started: 0.1 + 0.1 × 0.7 = 0.17; both at 1 gives exactly progressTo.
		final float percent = progressFrom + (progressTo - progressFrom) * (0.7f * mapperProgress + 0.3f * reducerProgress);
		tracker.notifyProgress(new ExecutionProgress() {
			@Override
			public float getPercent() {
				return percent;
			}
		});
	}

	@Override
	public Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		return null;
	}

	@Override
	public Class<? extends Comparator<? extends Binary>> getSortComparator() {
		return null;
	}
}
