package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.join.mapside.MapSideJoinSplit;
import com.qualara.ae.mapreduce.union.BranchesJob;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.job.ReshapeJob;
import com.qualara.mapreduce.task.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map-only join job: the input splits of the branches are reshaped into map-side join splits,
 * one per split of the larger branch, each with all the splits of the other branches;
 * {@link JoinMapper} runs each.
 */
public class JoinJob extends BranchesJob implements ReshapeJob {

	public JoinJob(User user, ExecutionTracker tracker) {
		super("join", user, tracker);
	}

	public Class<? extends Task> getMapperClass() {
		return JoinMapper.class;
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
