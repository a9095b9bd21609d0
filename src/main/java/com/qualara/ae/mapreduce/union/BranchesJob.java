/*
 * Holds what the job runner asks a job for: its name, settings, input, output folder, resources
 * and task classes. Shell runners fill it in through the live objects its getters return. The
 * defaults describe a map-only job: zero reducers, and no reducer class, partitioner, comparators
 * or output format. Subclasses override the ones they need.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.orchestrator.mapreduce.SizeableMapReduceJob;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A job of the map-reduce shells: its settings, input, output folder and resources; map-only
 * unless a subclass names a reducer. Progress goes to the tracker of the run.
 */
public abstract class BranchesJob extends SizeableMapReduceJob {

	/**
	 * One instance per job, returned as is by getProperties, so the shell runner's puts land in
	 * the job itself.
	 */
	protected final JobProperties properties = new JobProperties();

	/**
	 * Returned uncopied by getInputLocations, so callers see and change the job's own list.
	 */
	private final List<LocInfo> inputLocations = new ArrayList<LocInfo>();

	private final User user;

	/**
	 * Set by runJob from the plan's shared resources just before the runner is selected.
	 */
	private JobResources resources;

	/**
	 * Set by runJob to the run's temp location plus the job's name, such as "splitJob".
	 */
	private String outputPath;

	private final ExecutionTracker tracker;

	private final String name;

	protected BranchesJob(String name, User user, ExecutionTracker tracker) {
		this.name = name;
		this.user = user;
		this.tracker = tracker;
	}

	public String getName() {
		// The name is built from the properties each time, so it reflects "ae.consumer" and
		// "ae.user.name" only once they have been put; before that, "consumer" and "user" stand
		// in.
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), properties.get("ae.user.name", "user"), name);
	}

	public User getUser() {
		return user;
	}

	public JobProperties getProperties() {
		return properties;
	}

	public JobResources getResources() {
		return resources;
	}

	public void setResources(JobResources resources) {
		this.resources = resources;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public Collection<LocInfo> getInputLocations() {
		return inputLocations;
	}

	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		// Zero reducers marks the job as map-only.
		return 0;
	}

	public void onProgress(final float mapperProgress, final float reducerProgress) {
		tracker.notifyProgress(new ExecutionProgress() {
			public float getPercent() {
				// The mappers weigh 70% and the reducers 30%. For example, mappers at 1.0 and
				// reducers at 0.0 give 0.7, and both at 0.5 give 0.5.
				return 0.7f * mapperProgress + 0.3f * reducerProgress;
			}
		});
	}

	public Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		// null: this job names no output format of its own.
		return null;
	}

	public Class<? extends Task> getReducerClass() {
		return null;
	}

	public Class<? extends Binary> getMapOutputKeyClass() {
		return RecordKeyWritable.class;
	}

	public Class<? extends Binary> getMapOutputValueClass() {
		return BinRecord.class;
	}

	public Class<? extends Binary> getReducerOutputKeyClass() {
		return Text.class;
	}

	public Class<? extends Binary> getReducerOutputValueClass() {
		return BinRecord.class;
	}

	public Class<? extends Comparator<? extends Binary>> getSortComparator() {
		return null;
	}

	public Class<? extends Comparator<? extends Binary>> getKeyGroupingComparator() {
		return null;
	}

	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		return null;
	}
}
