package com.qualara.ae.mapreduce.union;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.UnionExecutionPlan;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.i18n.LocException;

import java.util.Collection;

/**
 * Runs a {@link UnionExecutionPlan}: a map-only job whose mappers run each split through the
 * stream of its branch, followed by the post-operations, and write every record to the one output
 * of the code. The output's data model is that of the task's branch; branches of a union give
 * records of the same fields in the same order.
 */
public class UnionShellRunner extends MultiBranchShellRunner {

	public UnionShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	@Override
	protected Collection<DirectorExecutionResults.Result> invoke(ExecutionTracker tracker) {
		ExecutionPlan plan = execution.getExecutionPlan();
		if (!(plan instanceof UnionExecutionPlan)) {
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED);
		}
		job = new UnionJob(setting.getExecutionInfo().getUser(), tracker);
		JobProperties props = job.getProperties();
		initProperties(props);
		outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(new ComponentCode[] {}), "output.formatter.stream",
				props);
		LocalExecution post = outMeta.getAugmentedStream();
		for (Branch b : branches()) {
			if (post != null) {
				for (Code c : post.getMembers()) {
					b.stream.add(c);
				}
			}
			writeBranch(b, b.stream, props);
		}
		return runJob("unionJob", tracker, resources(plan));
	}
}
