package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.task.Task;

/**
 * The map-only union job: {@link UnionMapper} runs each split of every branch.
 */
public class UnionJob extends BranchesJob {

	public UnionJob(User user, ExecutionTracker tracker) {
		super("union", user, tracker);
	}

	public Class<? extends Task> getMapperClass() {
		return UnionMapper.class;
	}
}
