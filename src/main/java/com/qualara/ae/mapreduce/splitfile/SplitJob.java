package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.union.BranchesJob;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.task.Task;

/**
 * The split job: {@link SplitMapper} deals the records out to the "split.parts" parts, one
 * {@link SplitReducer} writes each part.
 */
public class SplitJob extends BranchesJob {

	public SplitJob(User user, ExecutionTracker tracker) {
		super("split", user, tracker);
	}

	public Class<? extends Task> getMapperClass() {
		return SplitMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return SplitReducer.class;
	}

	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		return properties.getInt("split.parts", -1);
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		return DualKey.class;
	}
}
