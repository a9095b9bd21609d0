/*
 * A named job that is initialized with a shell context and tracker, runs on a list of task outputs
 * and can be cancelled.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ShellContext;

import java.util.List;

public interface JobDef {

	float getSplitProgressRatio();

	String getName();

	void initialize(ShellContext shellCtx, ExecutionTracker txManager);

	List<TaskOutput> execute(List<TaskOutput> resultFiles);

	void cancel();
}
