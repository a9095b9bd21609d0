package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.DualKey;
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
 * The split job: {@link SplitMapper} deals the records out to the parts, one {@link SplitReducer} writes each part.
 */
public class SplitJob extends SizeableMapReduceJob {

	private final JobProperties properties = new JobProperties();

	private final List<LocInfo> inputLocations = new ArrayList<LocInfo>();

	private final User user;

	private JobResources resources;

	private String outputPath;

	private final ExecutionTracker tracker;

	public SplitJob(User user, ExecutionTracker tracker) {
		this.user = user;
		this.tracker = tracker;
	}

	public String getName() {
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), properties.get("ae.user.name", "user"), "split");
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
		return properties.getInt("split.parts", -1);
	}

	public void onProgress(final float mapperProgress, final float reducerProgress) {
		tracker.notifyProgress(new ExecutionProgress() {
			public float getPercent() {
				return 0.7f * mapperProgress + 0.3f * reducerProgress;
			}
		});
	}

	public Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		return null;
	}

	public Class<? extends Task> getMapperClass() {
		return SplitMapper.class;
	}

	public Class<? extends Task> getReducerClass() {
		return SplitReducer.class;
	}

	public Class<? extends Binary> getMapOutputKeyClass() {
		return DualKey.class;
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
