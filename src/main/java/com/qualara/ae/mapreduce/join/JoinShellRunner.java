package com.qualara.ae.mapreduce.join;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.union.MultiBranchShellRunner;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.i18n.LocException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs an inner {@link JoinExecutionPlan} as a map-side join: the branch with the most input is
 * split among the mappers, every mapper reads the whole of the other branches (each through its
 * branch stream) into caches grouped by the join key, and {@link JoinMapper} turns each matching
 * combination into one record: the fields of the branches in branch order, a field whose name an
 * earlier branch already gives left out. The post-operations run on the joined records.
 */
public class JoinShellRunner extends MultiBranchShellRunner {

	private static final Logger log = Logger.getLogger(JoinShellRunner.class);

	public JoinShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	@Override
	protected Collection<DirectorExecutionResults.Result> invoke(ExecutionTracker tracker) {
		ExecutionPlan plan = execution.getExecutionPlan();
		// The joined records come from one task each, so a record of the smaller branches that
		// matches in no task is never seen whole: only inner joins run map-side.
		if (!(plan instanceof JoinExecutionPlan) || ((JoinExecutionPlan) plan).getJoinType() != JoinExecutionPlan.JoinType.Inner) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("The map-reduce join runs inner join plans only: " + plan);
			}
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED);
		}
		JoinExecutionPlan jp = (JoinExecutionPlan) plan;
		ExecutionInfo info = setting.getExecutionInfo();
		job = new JoinJob(info.getUser(), tracker);
		JobProperties props = job.getProperties();
		initProperties(props);
		props.put("@joinType", jp.getJoinType().name());
		int i = 0;
		for (JoinExecutionPlan.Criterion c : jp.getCriteria()) {
			i++;
			props.put("@join-L-" + i + "-" + c.getLeftBranch(), c.getLeftField());
			props.put("@join-R-" + i + "-" + c.getRightBranch(), c.getRightField());
		}
		props.put("@join-size", i);

		List<Branch> branches = branches();
		Branch larger = null;
		StringBuilder names = new StringBuilder();
		DataModel joined = new DataModel();
		for (Branch b : branches) {
			if (larger == null || b.size() > larger.size()) {
				larger = b;
			}
			names.append(names.length() > 0 ? "," : "").append(b.name);
			writeBranch(b, b.stream, props);
			DataModel out = b.stream.getMembersNumber() == 0 ? b.inputModel
					: OrchestratorUtils.getOutputDataModel(b.stream, info.getUser(), info.getContextPath(), b.inputModel,
							setting.getAslRuntime());
			PropertyUtils.writeFileDataModel(out, "input.reducer.branch.dm." + b.name, props, info.getContextPath(), executionId, fs);
			List<Field> fields = new ArrayList<Field>();
			for (Field f : out.getFields()) {
				if (joined.getFields().getFieldPos(f.getName()) < 0) {
					fields.add(f);
				}
			}
			joined = joined.withFields(fields.toArray(new Field[fields.size()]));
		}
		props.put("@branches", names.toString());
		props.put("@largerBranch", larger.name);
		for (Branch b : branches) {
			if (b != larger) {
				props.put("@smallerBranch", b.name);
				break;
			}
		}
		PropertyUtils.writeFileDataModel(joined, "input.data.model.join", props, info.getContextPath(), executionId, fs);

		outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(new ComponentCode[] {}), "output.formatter.stream",
				props);
		LocalExecution post = outMeta.getAugmentedStream();
		if (post != null) {
			decorateConfigWithInputContainers(post.getMembers(), props, "Map");
			PropertyUtils.writeFileExecutionStream(post.toExecutionStream(), "execution.xml.mapper", props, info.getContextPath(),
					executionId, fs);
		}
		return runJob("joinJob", tracker, resources(plan));
	}
}
