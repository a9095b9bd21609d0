/*
 * Prepares the job's properties step by step and then runs the job. invoke checks the plan type
 * and creates the job with a reducer count taken from the plan. It writes the mapper and reducer
 * streams and data models to files named in the properties, then hands the job to a selected
 * map-reduce runner. The mapper task reads keys set here, such as execution.xml.mapper,
 * execution.xml.reducer, sort.fields.* and mapper.shared.data.*. cancel may arrive from another
 * thread at any point: the canceled flag is checked before and after the run, and the runner is
 * chosen under the same lock cancel takes.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.dataparallel.job.DPJob;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.DataParallelPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.JobDimension;
import com.qualara.analyticframework.directorapi.plans.mixins.MapperSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.ReducerSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.SharedResourcesPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs a {@link DataParallelPlan} as one map-reduce job: the mappers run the pre-operations and
 * the plan's map stream over the splits of the input, the reducers (when the plan has a reduce
 * stream) run the reduce stream and the post-operations, grouped by the records' keys or, when the
 * plan is a {@link SortSpec}, sorted on its fields. Without a reduce stream the mappers write the
 * output themselves.
 */
public class DPShellRunner extends DirectorShellBase {

	private static final Logger log = Logger.getLogger(DPShellRunner.class);

	/**
	 * Set in invoke and read by cancel, which may run on another thread.
	 */
	private DPJob job;

	/**
	 * Assigned only inside the lock in runJob, so cancel sees either no runner or the one that
	 * will run the job.
	 */
	private JobRunner jobRunner;

	private OutMeta outMeta;

	/**
	 * volatile because cancel sets it from another thread while invoke reads it between steps
	 * without the lock.
	 */
	private volatile boolean canceled;

	public DPShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	@Override
	protected Collection<DirectorExecutionResults.Result> invoke(ExecutionTracker tracker) {
		final ExecutionPlan plan = execution.getExecutionPlan();
		if (!(plan instanceof DataParallelPlan)) {
			throw new LocException(ApplicationCode.ANALYTIC_NO_DATA_PARALLEL_PLAN);
		}
		final DataParallelPlan dp = (DataParallelPlan) plan;
		ExecutionInfo info = setting.getExecutionInfo();
		Path contextPath = info.getContextPath();
		try {
			// The anonymous subclass decides the reducer count from the plan when the runner asks
			// for it.
			job = new DPJob(info.getUser(), "dataparallel", tracker) {
				@Override
				public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
					// No reduce stream: a map-only job.
					if (dp.getReduceStream() == null) {
						return 0;
					}
					if (dp instanceof JobDimension) {
						Integer hint = ((JobDimension) dp).getNumReducersHint();
						if (hint != null && hint > 0) {
							return hint;
						}
					}
					// -1 when the plan gives no positive hint, as distinct from 0, the map-only
					// case above.
					return -1;
				}
			};
			JobProperties props = job.getProperties();
			JobHelpers.setMapReduceProperties(props, setting, executionId);
			// One seed drawn from the context seed, so the same context seed gives the same job
			// seed.
			props.put("random.seed", new RandomSeeder(setting.getContextSeed()).nextIntSeed());
			if (dp instanceof JobDimension) {
				job.setMappersCountHint(((JobDimension) dp).getNumMappersHint());
			}
			job.addInputLocations(execution.getInputLocations());

			// A per-execution temp folder; shared-data files are copied here before the job
			// starts.
			Path tempPath = OrchestratorUtils.makeFullTempLocation(contextPath, executionId).appendPart(execution.getTempLocationName());
			fs.createFolder(tempPath, true);
			if (dp instanceof MapperSharedData) {
				shareData(((MapperSharedData) dp).getMapperSharedData(), "mapper", tempPath, props);
			}
			if (dp instanceof ReducerSharedData) {
				shareData(((ReducerSharedData) dp).getReducerSharedData(), "reducer", tempPath, props);
			}
			// Empty sort sets write no keys. The mapper then sees an empty sort.fields.list and
			// emits records by key instead of sorting them.
			if (dp instanceof SortSpec) {
				putSortFields(((SortSpec) dp).getSortingFields(), "sort.fields", props);
				putSortFields(((SortSpec) dp).getSecondarySortingFields(), "secondary.sort.fields", props);
			}

			// The mapper runs the pre-operations (without the readers: the splits feed it, with the
			// records of their data model, e.g. an earlier iteration's results) and the plan's map stream.
			LocalExecution mapper = new LocalExecution(new ComponentCode[] {});
			DataModel input = setting.getInputDataModel();
			// When several reader components carry an output data model, the last one decides the
			// input model.
			for (Code code : execution.getPreExecution().getMembers()) {
				if (!(code instanceof InputDataComponent)) {
					mapper.add(code);
				} else if (code.getOutputDataModel() != null) {
					input = code.getOutputDataModel();
				}
			}
			// Written after the loop so it holds the readers' model, or the setting's input model
			// when no reader has one.
			PropertyUtils.writeFileDataModel(input, "input.data.model", props, contextPath, executionId, fs);
			ExecutionStream mapStream = dp.getMapStream();
			if (mapStream != null) {
				decorateConfigWithStreamInputContainers(mapStream, props, "Map", "");
				for (StreamComponent c : mapStream.getComponents()) {
					mapper.add(new ComponentCode(c));
				}
			}
			decorateConfigWithInputContainers(mapper.getMembers(), props, "Map");

			ExecutionStream reduceStream = dp.getReduceStream();
			if (reduceStream == null) {
				// With no reduce stream the output is computed against the mapper itself, and the
				// augmented stream becomes the mapper written below.
				outMeta = computeOutput(execution.getPostExecution(), mapper, "output.formatter.stream", props, true);
				mapper = outMeta.getAugmentedStream();
				// A null augmented stream leaves the input model as the output model.
				preComputedOutputDataModel = mapper == null ? input
						: OrchestratorUtils.getOutputDataModel(mapper, info.getUser(), contextPath, input, setting.getAslRuntime());
			} else {
				decorateConfigWithStreamInputContainers(reduceStream, props, "Reduce", "");
				outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(reduceStream), "output.formatter.stream", props);
				// The mapper task detects a reducer solely by this property being set.
				PropertyUtils.writeFileExecutionStream(outMeta.getAugmentedStream().toExecutionStream(), "execution.xml.reducer", props,
						contextPath, executionId, fs);
				// The reducer's input is the mapper's output model. When that cannot be computed,
				// the mapper's input model is used, and the same fallback feeds the final output
				// model.
				DataModel reducerInput = OrchestratorUtils.getOutputDataModel(mapper, info.getUser(), contextPath, input,
						setting.getAslRuntime());
				PropertyUtils.writeFileDataModel(reducerInput != null ? reducerInput : input,
						"input.data.model.reducer", props, contextPath, executionId, fs);
				preComputedOutputDataModel = OrchestratorUtils.getOutputDataModel(outMeta.getAugmentedStream(), info.getUser(),
						contextPath, reducerInput != null ? reducerInput : input, setting.getAslRuntime());
			}
			pushForkId("fork.component.id", outMeta, props);
			// The mapper file is written only when the stream has members. Without it, the mapper
			// task falls back to the output.formatter.stream property.
			if (mapper != null && mapper.getMembersNumber() > 0) {
				PropertyUtils.writeFileExecutionStream(mapper.toExecutionStream(), "execution.xml.mapper", props, contextPath,
						executionId, fs);
			}

			// The job output folder sits under the same execution temp location as the shared-data
			// folder.
			job.setOutputPath(OrchestratorUtils.makeFullTempLocation(contextPath, executionId).appendPart("dataParallelJob").asString());
			job.setResources(AnalyticExecutionHelpers.loadResources(props,
					dp instanceof SharedResourcesPlan ? ((SharedResourcesPlan) dp).getSharedResources() : null));
			// Each mapper reads this to log how long after this moment it started.
			props.put("jobstarter.timestamp", String.valueOf(System.currentTimeMillis()));
		} catch (LocException e) {
			// A LocException passes through unchanged; any other setup failure becomes
			// ANALYTIC_EXECUTION_FAILED with its cause kept.
			throw e;
		} catch (Exception e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Cannot prepare the data-parallel job", e);
			}
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
		}
		// A cancel during setup stops here, before any runner is chosen; null reports no results.
		if (canceled) {
			return null;
		}
		runJob(tracker);
		if (canceled) {
			return null;
		}
		// The output is scanned at the destinations chosen by computeOutput.
		return scanOutput(job.getUser(), outMeta.getDataDestination(), outMeta.getDataModelDestination());
	}

	/**
	 * Copies the shared stream to a file named after it in the temp folder and records its name
	 * and path under prefix.shared.data.*; a null tuple sets nothing.
	 */
	private void shareData(Tuple2<String, InputStream> shared, String prefix, Path folder, JobProperties props) {
		if (shared != null) {
			Path path = folder.appendPart(shared._1());
			props.put(prefix + ".shared.data.name", shared._1());
			props.put(prefix + ".shared.data.path", path.asString());
			fs.createFile(shared._2(), path, true);
		}
	}

	/** Fields {(age, ASC), (name, DESC)} give "age,name" under .list and "a,d" under .direction. */
	private static void putSortFields(Set<Tuple2<String, SortSpec.Direction>> fields, String prefix, JobProperties props) {
		if (fields == null || fields.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		StringBuilder directions = new StringBuilder();
		// The set's iteration order fixes the field order, and both lists follow it, so names and
		// directions line up position by position.
		for (Tuple2<String, SortSpec.Direction> f : fields) {
			names.append(names.length() > 0 ? "," : "").append(f._1());
			directions.append(directions.length() > 0 ? "," : "").append(SortSpec.Direction.ASC == f._2() ? 'a' : 'd');
		}
		props.put(prefix + ".list", names.toString());
		props.put(prefix + ".direction", directions.toString());
	}

	private void runJob(ExecutionTracker tracker) {
		// Checking canceled and choosing the runner under the lock cancel holds means cancel
		// either sees the runner and cancels it, or runs first and this returns without starting.
		synchronized (this) {
			if (canceled) {
				return;
			}
			jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, job);
		}
		// Runs outside the lock, so cancel can enter and stop the job while it runs.
		JobHelpers.runJob(jobRunner, job, tracker, setting, execution);
	}

	@Override
	public synchronized void cancel() {
		// Set before the runner check, so a runJob that has not yet started sees it even when no
		// runner exists.
		canceled = true;
		if (jobRunner != null && job != null) {
			jobRunner.cancel(job);
		}
	}
}
