package com.qualara.ae.mapreduce.union;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.mixins.SharedResourcesPlan;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs a plan over the branches of a director's code as one map-reduce job. Each branch (a member
 * of the code with a stream name) starts with its readers, whose locations become the job's input
 * tagged with the branch; the rest of the branch is the stream its records run through, written
 * for the tasks under MAPPER_EXECUTION_XML_&lt;branch&gt; with the readers' data model under
 * input.mapper.branch.dm.&lt;branch&gt; and its input containers under inContMap&lt;branch&gt;@....
 */
public abstract class MultiBranchShellRunner extends DirectorShellBase {

	protected JobRunner jobRunner;

	protected BranchesJob job;

	protected OutMeta outMeta;

	private volatile boolean canceled;

	private final Object cancelLock = new Object();

	protected MultiBranchShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	/** One branch of the code: its name, input, the data model its readers give and its stream. */
	protected static class Branch {
		public String name;
		public List<LocInfo> inputs = new ArrayList<LocInfo>();
		public DataModel inputModel;
		public LocalExecution stream = new LocalExecution(new ComponentCode[] {});

		public long size() {
			long size = 0;
			for (LocInfo l : inputs) {
				size += l.getSize();
			}
			return size;
		}
	}

	protected List<Branch> branches() {
		List<Branch> res = new ArrayList<Branch>();
		for (Code member : execution.getMembers()) {
			if (member.getStreamName() == null) {
				continue;
			}
			Branch b = new Branch();
			b.name = member.getStreamName();
			for (Code c : member.getMembers()) {
				if (c instanceof InputDataComponent) {
					for (LocInfo l : ((InputDataComponent) c).getInputLocations()) {
						b.inputs.add(l.withBranch(b.name));
					}
					if (b.inputModel == null) {
						b.inputModel = c.getOutputDataModel();
					}
				} else {
					b.stream.add(c);
				}
			}
			res.add(b);
		}
		return res;
	}

	/** Adds the branch's input to the job and writes its stream and data model for the tasks. */
	protected void writeBranch(Branch b, LocalExecution stream, JobProperties props) {
		Path contextPath = setting.getExecutionInfo().getContextPath();
		job.addInputLocations(b.inputs);
		decorateConfigWithInputContainers(stream.getMembers(), props, "Map" + b.name);
		PropertyUtils.writeFileExecutionStream(stream.toExecutionStream(), "MAPPER_EXECUTION_XML_" + b.name, props, contextPath,
				executionId, fs);
		PropertyUtils.writeFileDataModel(b.inputModel, "input.mapper.branch.dm." + b.name, props, contextPath, executionId, fs);
	}

	/** The job settings every branch job starts with. */
	protected void initProperties(JobProperties props) {
		JobHelpers.setMapReduceProperties(props, setting, executionId);
		props.put("random.seed", new RandomSeeder(setting.getContextSeed()).nextIntSeed());
	}

	/** Runs the job into &lt;temp&gt;/name and returns what it wrote to the output of the code. */
	protected Collection<DirectorExecutionResults.Result> runJob(String name, ExecutionTracker tracker,
			Collection<String> resources) {
		ExecutionInfo info = setting.getExecutionInfo();
		JobProperties props = job.getProperties();
		props.put("jobstarter.timestamp", String.valueOf(System.currentTimeMillis()));
		job.setOutputPath(OrchestratorUtils.makeFullTempLocation(info.getContextPath(), executionId).appendPart(name).asString());
		job.setResources(AnalyticExecutionHelpers.loadResources(props, resources));
		synchronized (cancelLock) {
			if (canceled) {
				return null;
			}
			jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, job);
		}
		JobHelpers.runJob(jobRunner, job, tracker, setting, execution);
		return scanOutput(info.getUser(), outMeta.getDataDestination(), outMeta.getDataModelDestination());
	}

	protected static Collection<String> resources(Object plan) {
		return plan instanceof SharedResourcesPlan ? ((SharedResourcesPlan) plan).getSharedResources() : null;
	}

	@Override
	public void cancel() {
		synchronized (cancelLock) {
			canceled = true;
			if (jobRunner != null && job != null) {
				jobRunner.cancel(job);
			}
		}
	}
}
