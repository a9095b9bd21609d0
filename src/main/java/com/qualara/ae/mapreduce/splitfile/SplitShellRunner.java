/*
 * Sets up and starts the split job in one pass. It fixes the part count, gathers the mapper
 * stream, and writes the data models and streams to files. It then hands off to runJob. The keys
 * written here ("split.parts", "input.data.model", "execution.xml.mapper",
 * "input.data.model.reducer" and "execution.xml.reducer") are the ones SplitMapper and
 * SplitReducer read back, so a rename on one side must be matched on the other.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.union.MultiBranchShellRunner;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.MapReduceExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.JobDimension;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

/**
 * Splits the input of the code into parts: the mappers run the pre-operations (and the plan's map
 * stream, for a map-reduce plan) over the splits of the input and deal the records out in turn to
 * the parts; each reducer writes one part, through the post-operations. The number of parts is
 * the plan's reducers hint ({@link JobDimension}), else the reduce capacity of the runner.
 */
public class SplitShellRunner extends MultiBranchShellRunner {

	public SplitShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	@Override
	protected Collection<DirectorExecutionResults.Result> invoke(ExecutionTracker tracker) {
		ExecutionPlan plan = execution.getExecutionPlan();
		ExecutionInfo info = setting.getExecutionInfo();
		// Stored on the inherited field, so cancel can reach the job as soon as it exists.
		job = new SplitJob(info.getUser(), tracker);
		JobProperties props = job.getProperties();
		initProperties(props);
		Integer parts = plan instanceof JobDimension ? ((JobDimension) plan).getNumReducersHint() : null;
		// A hint of null, 0 or a negative number falls back to the runner. For example, a hint of
		// 0 takes the reduce capacity, and 1 is used when the runner gives no system info.
		if (parts == null || parts <= 0) {
			// This runner is picked only to ask for its capacity; runJob picks the runner again
			// under the cancel lock before running.
			jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, job);
			MapReduceSystemInfo sys = jobRunner.getSystemInfo();
			parts = sys != null ? sys.getReduceCapacity() : 1;
		}
		// SplitMapper uses this value as the modulus when it deals records out, so record n of
		// task t goes to part (t + n) % parts.
		props.put("split.parts", parts);
		job.addInputLocations(execution.getInputLocations());

		LocalExecution mapper = new LocalExecution(new ComponentCode[] {});
		for (Code code : execution.getPreExecution().getMembers()) {
			// Reader components are left out because their locations already became the job's
			// input through addInputLocations above.
			if (!(code instanceof InputDataComponent)) {
				mapper.add(code);
			}
		}
		// The plan's map stream is appended after the pre-operations, so it runs on their output.
		if (plan instanceof MapReduceExecutionPlan && ((MapReduceExecutionPlan) plan).getMapStream() != null) {
			for (StreamComponent c : ((MapReduceExecutionPlan) plan).getMapStream().getComponents()) {
				mapper.add(new ComponentCode(c));
			}
		}
		DataModel in = setting.getInputDataModel();
		PropertyUtils.writeFileDataModel(in, "input.data.model", props, info.getContextPath(), executionId, fs);
		// With no mapper stream, records reach the reducers unchanged, so the reducer model is the
		// input model.
		DataModel out = in;
		// "execution.xml.mapper" is written only for a non-empty stream, so SplitMapper's null
		// check tells the two cases apart.
		if (mapper.getMembersNumber() > 0) {
			decorateConfigWithInputContainers(mapper.getMembers(), props, "Map");
			PropertyUtils.writeFileExecutionStream(mapper.toExecutionStream(), "execution.xml.mapper", props, info.getContextPath(),
					executionId, fs);
			out = OrchestratorUtils.getOutputDataModel(mapper, info.getUser(), info.getContextPath(), in, setting.getAslRuntime());
		}
		PropertyUtils.writeFileDataModel(out, "input.data.model.reducer", props, info.getContextPath(), executionId, fs);

		// outMeta is kept on the inherited field; runJob later reads its data and model
		// destinations to scan what the job wrote.
		outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(new ComponentCode[] {}), "output.formatter.stream",
				props);
		LocalExecution post = outMeta.getAugmentedStream();
		if (post != null) {
			decorateConfigWithInputContainers(post.getMembers(), props, "Reduce");
			PropertyUtils.writeFileExecutionStream(post.toExecutionStream(), "execution.xml.reducer", props, info.getContextPath(),
					executionId, fs);
		}
		// runJob returns null if cancel came first.
		return runJob("splitJob", tracker, resources(plan));
	}
}
