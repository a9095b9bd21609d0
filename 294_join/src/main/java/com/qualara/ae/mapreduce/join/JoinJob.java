package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.join.mapside.MapSideJoinSplit;
import com.qualara.ae.orchestrator.mapreduce.SizeableMapReduceJob;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.job.ReshapeJob;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map-only join job: the input splits of the branches are reshaped into map-side join splits, one per split of the larger branch, each with all the splits of the other branches; {@link JoinMapper} runs each.
 */
public class JoinJob extends SizeableMapReduceJob implements ReshapeJob {

	private final JobProperties properties = new JobProperties();

	private final List<LocInfo> inputLocations = new ArrayList<LocInfo>();

	private final User user;

	private JobResources resources;

	private String outputPath;

	private final ExecutionTracker tracker;

	public JoinJob(User user, ExecutionTracker tracker) {
		this.user = user;
		this.tracker = tracker;
	}

	public String getName() {
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), properties.get("ae.user.name", "user"), "join");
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
		return 0;
	}

	public void onProgress(final float mapperProgress, float reducerProgress) {
		tracker.notifyProgress(new ExecutionProgress() {
			public float getPercent() {
				return mapperProgress;
			}
		});
	}

	public Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		return null;
	}

	public Class<? extends Task> getMapperClass() {
		return JoinMapper.class;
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

	/**
	 * One map-side join split per split of the larger branch, holding that split and, for every
	 * other branch, its one split or a map-side join split of all its splits.
	 */
	public void reshapeInputSplits(List<InputSplit> splits) {
		String larger = properties.get("@largerBranch");
		Map<String, List<InputSplit>> byBranch = new LinkedHashMap<String, List<InputSplit>>();
		for (InputSplit s : splits) {
			String branch = ((BranchInputSplit) s).getBranch();
			if (!byBranch.containsKey(branch)) {
				byBranch.put(branch, new ArrayList<InputSplit>());
			}
			byBranch.get(branch).add(s);
		}
		List<InputSplit> others = new ArrayList<InputSplit>();
		for (Map.Entry<String, List<InputSplit>> e : byBranch.entrySet()) {
			if (e.getKey().equals(larger)) {
				continue;
			}
			if (e.getValue().size() == 1) {
				others.add(e.getValue().get(0));
			} else {
				MapSideJoinSplit all = new MapSideJoinSplit();
				all.addSplits(e.getValue());
				others.add(all);
			}
		}
		splits.clear();
		List<InputSplit> head = byBranch.get(larger);
		if (head != null) {
			for (InputSplit s : head) {
				MapSideJoinSplit joinSplit = new MapSideJoinSplit();
				List<InputSplit> parts = new ArrayList<InputSplit>();
				parts.add(s);
				parts.addAll(others);
				joinSplit.addSplits(parts);
				splits.add(joinSplit);
			}
		}
	}
}
