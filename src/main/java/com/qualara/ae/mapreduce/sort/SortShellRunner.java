/*
 * Runs a sort as three map-reduce jobs in sequence: sampling, balancing and sorting. A sampling
 * file passes samples from the first job to the second, and a partition file of split points
 * passes from the second to the third. invoke calls preProcess to build the jobs and fill their
 * shared properties, writes the mapper and reducer streams to temp files, then runs each phase. It
 * advances the state field that cancel reads to pick which job to stop. The instance is its own
 * resume reader and writer, so finished phases are skipped on a restart and their files reused.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ExecutionTrackerWrap;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.sort.job.BalancingJob;
import com.qualara.ae.mapreduce.sort.job.SamplingJob;
import com.qualara.ae.mapreduce.sort.job.SortJob;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.MapReduceExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.SortExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.MapperSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.ReducerSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.SharedResourcesPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.RecordBinary;
import com.qualara.datarecord.RecordException;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.JobRunnerIO;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.functional.Function0;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.perf.TimeQuantifier;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the per-run state of one sort execution: the three jobs, their file paths, the current
 * phase and the cancel flag. For resume it hands out itself as both reader and writer, using the
 * format of read and write below.
 */
public class SortShellRunner extends DirectorShellBase implements ResumeWritable, ResumeReadable,
		FormatReader<DataInput>, FormatWriter<DataOutput> {

	/**
	 * Name under which this runner's phase record (sampling and partition file paths) is restored
	 * in preProcess and saved through the tracker. The current job runner is saved separately
	 * under "sort_job".
	 */
	private static final String RESUME_NAME = "sort";

	/** The logger. */
	private final Logger log = Logger.getLogger(SortShellRunner.class);

	/** The sort job. */
	private SortJob sortJob;

	/**
	 * Created in preProcess with the same user and tracker as the other two jobs.
	 */
	private SamplingJob samplingJob;

	/**
	 * Created in preProcess; turns the sampling file into the partition file used by the sort job.
	 */
	private BalancingJob balancingJob;

	/**
	 * Runner of the job now in progress. It is replaced each time a job is selected, and may be
	 * restored by resurectJob. It is volatile so that cancel sees the latest runner.
	 */
	private volatile JobRunner jobRunner;

	/**
	 * The GUID gives each instance its own partition file name in the temp location. The name is
	 * used only when read did not restore a partition path.
	 */
	private String partitionFileName = "PARTITION_" + StringUtils.generateGUID() + ".asbf";

	/**
	 * Same scheme as the partition name; used only when read did not restore a sampling path.
	 */
	private String samplingFileName = "SAMPLING_" + StringUtils.generateGUID() + ".asbf";

	/**
	 * Set in preProcess from partitionFileName, or by read when a finished balancing phase is
	 * resumed.
	 */
	private Path partitionFilePath;

	/**
	 * Set in preProcess from samplingFileName, or by read when a finished sampling phase is
	 * resumed.
	 */
	private Path samplingFilePath;

	/**
	 * Moved to Balancing and then Sort by invoke just before each phase starts. cancel switches on
	 * it to choose the job to stop, so it must be updated before the matching job runs.
	 */
	private volatile SortState state = SortState.Sampling;

	/** Cancel notification flag. */
	private volatile boolean isCancel = false;

	/** tracker. */
	private ExecutionTracker tracker;

	/** The data to be computed by <em>sort-job</em> run. */
	private OutMeta outMeta;

	// whether sampling should be skipped. Controlled by application state.
	private boolean resumeSampling;

	// whether partition should be skipped. Controlled by application state.
	private boolean resumePartition;

	/**
	 * Becomes true only after the sampling job returns normally. write records the sampling path
	 * only while this is true.
	 */
	private boolean samplingDone;

	/**
	 * Becomes true only after the balancing job returns without a cancel. write records the
	 * partition path only while this is true.
	 */
	private boolean partitionDone = false;

	/**
	 * Constructor.
	 *
	 * @param fs
	 *            The associated file system access object.
	 */
	public SortShellRunner(FileSystemProvider fs) {
		super(fs);
	}

	/**
	 * Builds the three jobs and fills their properties, file paths and totalSplits. It must run
	 * before any launch method, because those read what is set here. A plan that is not a
	 * SortExecutionPlan fails with ANALYTIC_NO_SORT_PLAN.
	 */
	private void preProcess(ExecutionTracker tracker) {
		User user = setting.getExecutionInfo().getUser();

		this.tracker = tracker;

		samplingJob = new SamplingJob(user, tracker);
		balancingJob = new BalancingJob(user, tracker);
		sortJob = new SortJob(user, tracker);
		// The resume function, when present, is given this object under RESUME_NAME. read is what
		// sets the resume flags and restored paths. That has to happen before the path setup
		// further down, which checks those flags.
		ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
		if (resumeStateFunction != null) {
			resumeStateFunction.apply(RESUME_NAME, this);
		}

		Path contextPath = setting.getExecutionInfo().getContextPath();
		String executionId = setting.getExecutionInfo().getExecutionId();

		ExecutionPlan plan = execution.getExecutionPlan();
		if (plan instanceof SortExecutionPlan) {
			try {
				// ======================================================================================
				// Set properties for sampling / balancing / sort job
				// ======================================================================================

				SortExecutionPlan sep = (SortExecutionPlan) plan;

				// Per-execution temp folder. The shared data subfolder is created up front so the
				// share files below can be written into it.
				Path fullTempLocation = OrchestratorUtils.makeFullTempLocation(contextPath, executionId);
				Path sharedDataPath = fullTempLocation.appendPart(execution.getTempLocationName());
				fs.createFolder(sharedDataPath, true);

				JobProperties samplingJobProps = samplingJob.getProperties();
				JobProperties balancingJobProps = balancingJob.getProperties();
				JobProperties sortJobProps = sortJob.getProperties();

				// set shared data file for the sort job
				// MapperSharedData provide shared data file to mappers
				if (sep instanceof MapperSharedData) {
					// Mapper share data goes only to the sort job. The stream is written to a file
					// named after the share, and its name and path are passed as properties.
					MapperSharedData shared = (MapperSharedData) sep;
					Tuple2<String, InputStream> mapperSharedData = shared.getMapperSharedData();
					if (mapperSharedData != null) {
						String shareName = mapperSharedData._1();
						Path mapperPath = sharedDataPath.appendPart(shareName);
						sortJobProps.put("mapper.shared.data.name", shareName);
						sortJobProps.put("mapper.shared.data.path", mapperPath.asString());
						fs.createFile(mapperSharedData._2(), mapperPath, true);
					}
				}
				// ReducerSharedData provide shared data file to reducers
				if (sep instanceof ReducerSharedData) {
					// Same handling for reducer share data, again given only to the sort job.
					ReducerSharedData shared = (ReducerSharedData) sep;
					Tuple2<String, InputStream> reducerSharedData = shared.getReducerSharedData();
					if (reducerSharedData != null) {
						String shareName = reducerSharedData._1();
						Path reducerPath = sharedDataPath.appendPart(shareName);
						sortJobProps.put("reducer.shared.data.name", shareName);
						sortJobProps.put("reducer.shared.data.path", reducerPath.asString());
						fs.createFile(reducerSharedData._2(), reducerPath, true);
					}
				}

				// set input data model to all Jobs
				DataModel idm = setting.getInputDataModel();
				if (null != idm) {
					// The input data model is written once as XML under STREAM_DATA. All three
					// jobs receive the same file path.
					Path inputDmPath = fullTempLocation.appendPart("STREAM_DATA").appendPart("input.data.model");
					PropertyUtils.writeFileProperty(idm.toXmlString(), inputDmPath, fs);
					samplingJobProps.put("input.data.model", inputDmPath.asString());
					balancingJobProps.put("input.data.model", inputDmPath.asString());
					sortJobProps.put("input.data.model", inputDmPath.asString());
				}

				// seed for random generation
				RandomSeeder rnd = new RandomSeeder(setting.getContextSeed());
				// One seed value is drawn and given to all three jobs, so every phase works from
				// the same seed.
				int nextIntSeed = rnd.nextIntSeed();
				samplingJobProps.put("random.seed", nextIntSeed);
				balancingJobProps.put("random.seed", nextIntSeed);
				sortJobProps.put("random.seed", nextIntSeed);

				// ======================================================================================

				// ======================================================================================
				// Find out total splits of files
				// ======================================================================================
				Collection<LocInfo> inputLocations = execution.getInputLocations();
				// All three jobs read the same input locations.
				sortJob.addInputLocations(inputLocations);
				samplingJob.addInputLocations(inputLocations);
				balancingJob.addInputLocations(inputLocations);

				for (LocInfo inputLoc : inputLocations) {
					int splitsNo = inputLoc.getTotalSplits();
					// A location with more than one split adds splits minus one; others add one.
					// Example: splits 5, 1 and 0 add 4 + 1 + 1 = 6. So totalSplits is at least the
					// number of locations.
					totalSplits += splitsNo > 1 ? (splitsNo - 1) : 1;
				}
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("totalSplits : " + totalSplits);
				}
				// ======================================================================================

				// ======================================================================================
				// Setup sort field
				// ======================================================================================
				Set<Tuple2<String, SortSpec.Direction>> sortingFields = sep.getSortingFields();
				StringBuilder sortingFieldsName = new StringBuilder();
				StringBuilder sortingFieldsDirection = new StringBuilder();

				if (null != sortingFields) {
					for (Tuple2<String, SortSpec.Direction> field : sortingFields) {
						sortingFieldsName.append(field._1()).append(",");
						// Ascending maps to 'a' and any other direction to 'd'. Both lists are
						// built in one loop, so names and directions line up by position. Example:
						// (price, ASC), (date, DESC) gives "price,date" and "a,d".
						sortingFieldsDirection.append((SortSpec.Direction.ASC == field._2() ? 'a' : 'd')).append(",");
					}

					// Drops the trailing comma left by the loop.
					String sortFieldsStr = sortingFieldsName.substring(0, sortingFieldsName.length() - 1);
					String sortDirectionsStr = sortingFieldsDirection.substring(0, sortingFieldsDirection.length() - 1);

					samplingJobProps.put("sort.fields.list", sortFieldsStr);
					samplingJobProps.put("sort.fields.direction", sortDirectionsStr);

					balancingJobProps.put("sort.fields.list", sortFieldsStr);
					balancingJobProps.put("sort.fields.direction", sortDirectionsStr);

					sortJobProps.put("sort.fields.list", sortFieldsStr);
					sortJobProps.put("sort.fields.direction", sortDirectionsStr);
				}
				// ======================================================================================

				// ======================================================================================
				// Setup secondary sort field
				// ======================================================================================
				Set<Tuple2<String, SortSpec.Direction>> secondarySortingFields = sep.getSecondarySortingFields();
				StringBuilder secondarySortingFieldsName = new StringBuilder();
				StringBuilder secondarySortingFieldsDirection = new StringBuilder();

				if (null != secondarySortingFields) {
					for (Tuple2<String, SortSpec.Direction> field : secondarySortingFields) {
						secondarySortingFieldsName.append(field._1()).append(",");
						secondarySortingFieldsDirection.append((SortSpec.Direction.ASC == field._2() ? 'a' : 'd')).append(",");
					}

					// Drops the trailing comma, as for the primary fields. All three jobs get the
					// same secondary lists.
					String secSortFildsStr = secondarySortingFieldsName.substring(0, secondarySortingFieldsName.length() - 1);
					String secSortDirectionStr = secondarySortingFieldsDirection.substring(0, secondarySortingFieldsDirection.length() - 1);

					samplingJobProps.put("secondary.sort.fields.list", secSortFildsStr);
					samplingJobProps.put("secondary.sort.fields.direction", secSortDirectionStr);

					balancingJobProps.put("secondary.sort.fields.list", secSortFildsStr);
					balancingJobProps.put("secondary.sort.fields.direction", secSortDirectionStr);

					sortJobProps.put("secondary.sort.fields.list", secSortFildsStr);
					sortJobProps.put("secondary.sort.fields.direction", secSortDirectionStr);
				}
				// ======================================================================================

				// ======================================================================================
				// Setup ... partition and sampling
				// ======================================================================================
				if (!resumePartition) {
					// A resumed partition path from read is kept; otherwise a new path is built
					// from the GUID name.
					partitionFilePath = fullTempLocation.appendPart(partitionFileName);
				}
				if (!resumeSampling) {
					samplingFilePath = fullTempLocation.appendPart(samplingFileName);
				}

				// The sampling path goes to the sampling and balancing jobs, and the partition
				// path to the balancing and sort jobs. This is how each phase finds the previous
				// phase's file.
				samplingJobProps.put("sampling.location", samplingFilePath.asString());
				balancingJobProps.put("sampling.location", samplingFilePath.asString());
				balancingJobProps.put("partition.location", partitionFilePath.asString());
				sortJobProps.put("partition.location", partitionFilePath.asString());

				// Since each location adds at least one split, samples is zero only when there are
				// no input locations.
				int samples = Math.min(10, totalSplits);
				if (samples == 0) {
					throw new LocException(ApplicationCode.ANALYTIC_FAIL_TO_CREATE_PARTITIONS);
				}

				long recordsPerSample = 100;
				// Fixed at 100 records per sample and passed as a string.
				samplingJobProps.put("records.per.sample", String.valueOf(recordsPerSample));
				// ======================================================================================

			} catch (Exception e) {
				// The no-partitions exception above is also caught here. Every failure in this
				// block leaves wrapped as ANALYTIC_EXECUTION_FAILED with the original as cause.
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("ERROR on hadoop job", e);
				}
				throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
			}
		} else {
			throw new LocException(ApplicationCode.ANALYTIC_NO_SORT_PLAN);
		}
	}

	/**
	 * Runs sampling, balancing and sort in that order and returns the sort job's results. It
	 * returns an empty list when a cancel arrives before the sort job is launched. Any failure,
	 * including those from preProcess, surfaces as ANALYTIC_EXECUTION_FAILED.
	 */
	protected Collection<DirectorExecutionResults.Result> invoke(final ExecutionTracker tracker) {

		try {
			preProcess(tracker);

			Path contextPath = setting.getExecutionInfo().getContextPath();

			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Project Path: " + contextPath.asString());
			}

			JobProperties samplingJobProps = samplingJob.getProperties();
			JobProperties balancingJobProps = balancingJob.getProperties();
			final JobProperties sortJobProps = sortJob.getProperties();

			// Adds the common map-reduce settings for this execution to each job's properties.
			JobHelpers.setMapReduceProperties(samplingJobProps, setting, executionId);
			JobHelpers.setMapReduceProperties(balancingJobProps, setting, executionId);
			JobHelpers.setMapReduceProperties(sortJobProps, setting, executionId);

			MapReduceExecutionPlan execPlan = (MapReduceExecutionPlan) execution.getExecutionPlan();
			ExecutionStream mapStream = execPlan.getMapStream();

			// Mapper-side execution, starting empty, that copies the execution's parameters and
			// input data model in its initializer.
			LocalExecution local = new LocalExecution(new ComponentCode[] { }) {
				{
					parameters = SortShellRunner.this.execution.getParameters();
					inputDataModel = SortShellRunner.this.setting.getInputDataModel();
				}
			};
			for (Code code : execution.getPreExecution().getMembers()) {
				// Input data components are left out, so the mapper stream holds the other
				// pre-execution steps followed by the map stream's components.
				if (!(code instanceof InputDataComponent)) {
					local.add(code);
				}
			}

			if (mapStream != null) {
				for (StreamComponent c : mapStream.getComponents()) {
					ComponentCode code = new ComponentCode(new StreamComponent(c) { {
							// Prefixes the copied component's id with "mapper-stream-", giving the
							// mapper copies their own ids.
							id = "mapper-stream-" + this.id;
						} });
					local.add(code);
				}
			}

			List<Code> localMembers = local.getMembers();

			// All three jobs run the same mapper stream, so each is decorated with the same
			// members under "Map".
			decorateConfigWithInputContainers(localMembers, samplingJobProps, "Map");
			decorateConfigWithInputContainers(localMembers, balancingJobProps, "Map");
			decorateConfigWithInputContainers(localMembers, sortJobProps, "Map");

			ExecutionStream mapperPlan = local.toExecutionStream();

			// Set mapper analytic execution stream as XML data file at STREAM_DATA/execution.xml.mapper
			// in the temp location
			if (mapperPlan != null && mapperPlan.getComponents().getSize() > 0) {
				String xml = mapperPlan.toXmlString();

				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Mapper stream: " + xml);
				}

				Path fullTempLocation = OrchestratorUtils.makeFullTempLocation(contextPath, executionId);

				Path inputExecStrPath = fullTempLocation.appendPart("STREAM_DATA").appendPart("execution.xml.mapper");
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Write file Property execution.xml.mapper ExecutionStream path " + inputExecStrPath.asString()
							+ " ExecutionStream: " + xml);
				}
				PropertyUtils.writeFileProperty(xml, inputExecStrPath, fs);

				samplingJobProps.put("execution.xml.mapper", inputExecStrPath.asString());
				balancingJobProps.put("execution.xml.mapper", inputExecStrPath.asString());
				sortJobProps.put("execution.xml.mapper", inputExecStrPath.asString());

				String name = mapperPlan.getName();
				if (name != null) {
					// Only the sampling and sort jobs get the mapper execution name; the balancing
					// job does not.
					samplingJobProps.put("mapper.execution.name", name);
					sortJobProps.put("mapper.execution.name", name);
				}
			}

			ExecutionStream reducerPlan = execPlan.getReduceStream();
			LocalExecution postExecution = execution.getPostExecution();

			// Without a reduce stream an empty execution stands in, so computeOutput always
			// receives a non-null reducer execution.
			LocalExecution reducerExecution = reducerPlan != null ? new LocalExecution(reducerPlan) : new LocalExecution(new ComponentCode[] { });

			// Kept in a field because launchSortJob reads its data and data model destinations
			// after the sort job finishes.
			outMeta = computeOutput(postExecution, reducerExecution, "output.formatter.stream", sortJobProps);
			pushForkId("fork.component.id", outMeta, sortJobProps);

			LocalExecution rs = outMeta.getAugmentedStream();
			// When there is no augmented stream, no reducer stream file or reducer decoration is
			// set for the sort job.
			if (rs != null) {
				decorateConfigWithInputContainers(rs.getMembers(), sortJobProps, "Reduce");

				// Set reduce analytic execution stream as XML data file for the execution.xml.reducer property

				PropertyUtils.writeFileExecutionStream(rs.toExecutionStream(), "execution.xml.reducer",
						sortJobProps, contextPath, executionId, fs);

				if (reducerPlan != null) {
					String name = reducerPlan.getName();
					if (name != null) {
						sortJobProps.put("reducer.execution.name", name);
					}
				}
			}

			ExecutionInfo info = setting.getExecutionInfo();

			DataModel outMapperDm = OrchestratorUtils.getOutputDataModel(local, info.getUser(), info.getContextPath(),
					setting.getInputDataModel(), setting.getAslRuntime());

			// The reducer's output model is derived from the mapper's output model when one could
			// be computed, and from the input model otherwise.
			if (rs != null) {
				if (outMapperDm != null) {
					preComputedOutputDataModel = OrchestratorUtils.getOutputDataModel(rs, info.getUser(),
							info.getContextPath(),
							outMapperDm, setting.getAslRuntime());
				} else {
					preComputedOutputDataModel = OrchestratorUtils.getOutputDataModel(rs, info.getUser(),
							info.getContextPath(),
							setting.getInputDataModel(), setting.getAslRuntime());
				}

			}

			// The sort job's reducer input model follows the same choice: the mapper output model
			// if present, else the input model.
			PropertyUtils.writeFileDataModel(outMapperDm != null ? outMapperDm : setting.getInputDataModel(),
					"input.data.model.reducer", sortJobProps,
					contextPath, executionId, fs);

			// an empty sampling file is created when the sampling job did not produce one

			if (!resumeSampling) {
				// samplingDone and the resume notification happen only after launchSamplingJob
				// returns normally. An exception skips both and reaches the catch below.
				if (!isCancel) {
					TimeQuantifier timeQuantifier = new TimeQuantifier();
					timeQuantifier.run(new Function0<Void>() {
						@Override
						public Void apply() {
							launchSamplingJob(contextPath, execPlan);
							samplingDone = true;
							tracker.notifyResumeState(RESUME_NAME, SortShellRunner.this);
							return null;
						}
					});
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Sampling job took: " + timeQuantifier.getElapsedTime() + " miliseconds");
					}
				}

				// The sampling file is made to exist, empty if needed, even after a cancel or when
				// the job wrote none, so later phases always find a file at that path.
				if (!fs.exists(samplingFilePath)) {
					fs.createFile(new ByteArrayInputStream(new byte[] {}), samplingFilePath, true);
				}
			} else {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("resume: skipping sampling job");
				}
			}

			// Set before balancing starts, so a cancel from here on targets the balancing job.
			state = SortState.Balancing;

			if (!resumePartition) {
				if (!isCancel) {
					TimeQuantifier timeQuantifier = new TimeQuantifier();
					timeQuantifier.run(new Function0<Void>() {
						@Override
						public Void apply() {
							launchBalancingJob(contextPath, execPlan);
							// launchBalancingJob returns early on cancel, so the phase is only
							// marked done, and saved for resume, when no cancel arrived.
							if (!isCancel) {
								partitionDone = true;
								tracker.notifyResumeState(RESUME_NAME, SortShellRunner.this);
							}
							return null;
						}
					});
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Balancing job took: " + timeQuantifier.getElapsedTime() + " miliseconds");
					}
				}

				// The partition file is created empty if missing. computeNumberOfReducers then
				// counts zero split points and the sort runs with one reducer.
				if (!fs.exists(partitionFilePath)) {
					fs.createFile(new ByteArrayInputStream(new byte[] {}), partitionFilePath, true);
				}
			} else {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("resume: skipping partition job");
				}
			}

			// Set before the sort job starts, so a cancel from here on targets the sort job.
			state = SortState.Sort;

			if (!isCancel) {
				TimeQuantifier timeQuantifier = new TimeQuantifier();
				Collection<DirectorExecutionResults.Result> results = timeQuantifier.run(new Function0<Collection<DirectorExecutionResults.Result>>() {
					@Override
					public Collection<DirectorExecutionResults.Result> apply() {
						return launchSortJob(contextPath, sortJobProps, execPlan);
					}
				});
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Sorting job took: " + timeQuantifier.getElapsedTime() + " miliseconds");
				}
				return results;
			}
		}
		catch (Exception e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("ERROR", e);
			}
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
		}
		// Reached only when a cancel was seen before the sort job started.
		return new ArrayList<DirectorExecutionResults.Result>();
	}

	/**
	 * Filled by preProcess and passed to the balancing job as total.splits.no.
	 */
	private int totalSplits = 0;

	/**
	 * Launches the sampling job under FullTempLocation/samplingJob and blocks until it ends. A
	 * failure becomes a LocException, using the job's own message when one exists.
	 */
	private void launchSamplingJob(Path projectPath, MapReduceExecutionPlan plan) {

		// --------------------------------------------------------------------------

		ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
		if (resumeStateFunction != null) {
			// Gives a saved job runner a chance to be restored into jobRunner before the new one
			// is selected.
			resurectJob(resumeStateFunction);
		}

		// ----------------------------------------------------------------------
		// set the outpfut path for sampling job
		// Result should be FullTempLocattion/samplingJob -
		// ---------------------------------------------------------------------
		Path samplingOutputPath = OrchestratorUtils.makeFullTempLocation(projectPath, executionId).appendPart("samplingJob");

		JobProperties samplingJobProps = samplingJob.getProperties();

		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Prepare samplingJob output at: " + samplingOutputPath.toString());
		}

		samplingJob.setOutputPath(samplingOutputPath.asString());

		Collection<String> planResources = plan instanceof SharedResourcesPlan ? ((SharedResourcesPlan) plan).getSharedResources() : null;

		// Combines the plan's shared resources, when the plan offers them, with what the job's
		// properties call for.
		samplingJob.setResources(AnalyticExecutionHelpers.loadResources(samplingJobProps, planResources));

		// ----------------------------------------------------------------------

		long jobStartTimestamp = System.currentTimeMillis();
		// Start time passed to the job and reused below to log how long it ran.
		samplingJobProps.put("jobstarter.timestamp", String.valueOf(jobStartTimestamp));

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Launching job at: " + new Date(jobStartTimestamp).toString());
		}

		// The service registry chooses the map-reduce runner for this setting and job; it becomes
		// the runner cancel will act on.
		jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, samplingJob);
		MapReduceJobStats stats = null;
		try {
			// Resume notifications from the runner are redirected to the "sort_job" name. The
			// saved state is whatever jobRunner holds when the writer is asked to write,
			// serialized by JobRunnerIO.
			stats = jobRunner.run(samplingJob, new ExecutionTrackerWrap(tracker) {
				@Override
				public void notifyResumeState(String name, ResumeWritable resumable) {
					SortShellRunner.this.tracker.notifyResumeState("sort_job", new ResumeWritable() {
						@Override
						public FormatWriter<DataOutput> getResumeWriter() {
							return new FormatWriter<DataOutput>() {
								@Override
								public void write(DataOutput format) {
									JobRunnerIO.write(jobRunner, format);
								}
							};
						}
					});
				}
			}, null);
		}
		catch (Exception ex) {
			// A message found in the job's output takes priority over the generic failure code.
			LocMsg locMessage = JobHelpers.notifyJobMessage(samplingJob.getOutputPath());
			if (locMessage == null) {
				throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex);
			} else {
				throw new LocException(locMessage);
			}
		} finally {
			// Runs on success and failure alike; stats stays null when run threw before returning.
			execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
			JobHelpers.notifyJobMessages(samplingJob.getOutputPath(), tracker);
		}

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Sampling Job executed in: " + (System.currentTimeMillis() - jobStartTimestamp) + " ms");
		}
	}

	/**
	 * @param projectPath
	 *            workspace ??/projectPath
	 * @param plan
	 *            execution plan
	 */

	private void launchBalancingJob(Path projectPath, MapReduceExecutionPlan plan) {

		// --------------------------------------------------------------------------

		ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
		// Restores a saved runner first, as in the sampling launch.
		if (resumeStateFunction != null) {
			resurectJob(resumeStateFunction);
		}

		// ----------------------------------------------------------------------
		// set the outpfut path for balancing job
		// Result should be FullTempLocattion/balancingJob -
		// ---------------------------------------------------------------------
		Path balancingOutputPath = OrchestratorUtils.makeFullTempLocation(projectPath, executionId).appendPart("balancingJob");

		JobProperties balancingJobProps = balancingJob.getProperties();
		// The split total from preProcess is given to the balancing job here, just before launch.
		balancingJobProps.put("total.splits.no", totalSplits);

		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Prepare balancingJob output at: " + balancingOutputPath.toString());
		}

		balancingJob.setOutputPath(balancingOutputPath.asString());

		Collection<String> planResources = plan instanceof SharedResourcesPlan ? ((SharedResourcesPlan) plan).getSharedResources() : null;

		balancingJob.setResources(AnalyticExecutionHelpers.loadResources(balancingJobProps, planResources));

		// ----------------------------------------------------------------------

		long jobStartTimestamp = System.currentTimeMillis();
		balancingJobProps.put("jobstarter.timestamp", String.valueOf(jobStartTimestamp));

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Launching job at: " + new Date(jobStartTimestamp).toString());
		}

		jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, balancingJob);
		// A cancel that arrived during setup stops the launch here. invoke then leaves
		// partitionDone false.
		if (isCancel) {
			return;
		}
		MapReduceJobStats stats = null;
		try {
			// Same "sort_job" resume redirection as the sampling launch.
			stats = jobRunner.run(balancingJob, new ExecutionTrackerWrap(tracker) {
				@Override
				public void notifyResumeState(String name, ResumeWritable resumable) {
					SortShellRunner.this.tracker.notifyResumeState("sort_job", new ResumeWritable() {
						@Override
						public FormatWriter<DataOutput> getResumeWriter() {
							return new FormatWriter<DataOutput>() {
								@Override
								public void write(DataOutput format) {
									JobRunnerIO.write(jobRunner, format);
								}
							};
						}
					});
				}
			}, null);
		} catch (Exception ex) {
			// Job messages again take priority over the generic failure code.
			LocMsg locMessage = JobHelpers.notifyJobMessage(balancingJob.getOutputPath());
			if (locMessage == null) {
				throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex);
			} else {
				throw new LocException(locMessage);
			}
		}
		finally {
			// Stats and job messages are recorded whether the job succeeded or not.
			execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
			JobHelpers.notifyJobMessages(balancingJob.getOutputPath(), tracker);
		}

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Balancing Job executed in: " + (System.currentTimeMillis() - jobStartTimestamp) + " ms");
		}
	}

	/**
	 * Counts the records in the partition file and returns that count plus one, the number of sort
	 * reducers. Example: 9 split records give 10 reducers, and an empty file gives 1. A failure to
	 * open or read raises ANALYTIC_SORT_OPERATION_FAILURE.
	 */
	private int computeNumberOfReducers() {

		TimeQuantifier timeQuantifier = new TimeQuantifier();

		int reducersNo = timeQuantifier.run(new Function0<Integer>() {
			@Override
			public Integer apply() {
				FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
				// Starts at one because N split points divide the keys into N + 1 ranges.
				int count = 1;
				InputStream fileInputStream = null;
				try {
					fileInputStream = new BufferedInputStream(fs.readFile(partitionFilePath));
					DataInput dataIn = new DataInputStream(fileInputStream);
					boolean eof = false;
					// Reading stops at the first RecordException, which here marks the end of the
					// file.
					while (!eof) {
						try {
							// the record itself is discarded, only the split points are counted
							RecordBinary.read(dataIn);
							count++;
						} catch (RecordException recEx) {
							if (log.isEnabledFor(Level.DEBUG)) {
								// count - 1 is the number of split points read so far.
								log.debug("End reading partition file. Split point no  " + (count - 1));
							}
							eof = true;
						}
					}
				} catch (Exception ex) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("ERROR", ex);
					}
					throw new LocException(ApplicationCode.ANALYTIC_SORT_OPERATION_FAILURE, ex);
				} finally {
					// The stream is closed on success and on failure.
					IOUtils.close(fileInputStream);
				}
				return count;
			}
		});

		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Partitioning file read time: " + timeQuantifier.getElapsedTime() + " for " + reducersNo + " reducers");
		}

		return reducersNo;
	}

	/**
	 *
	 * @param projectPath
	 *            workspace ??/projectPath
	 * @param sortJobProps
	 *            properties of sort job
	 * @param plan
	 *            execution plan
	 */
	private Collection<DirectorExecutionResults.Result> launchSortJob(Path projectPath, JobProperties sortJobProps, MapReduceExecutionPlan plan) {
		// Launches the sort job under FullTempLocation/sortJob, then scans its output into
		// results. It returns an empty list when a cancel arrived during setup.
		ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
		if (resumeStateFunction != null) {
			resurectJob(resumeStateFunction);
		}

		// The reducer count is read from the partition file. This must follow the balancing phase,
		// or the empty file created in invoke, so the file exists.
		sortJob.setReducersNumber(computeNumberOfReducers());

		// ----------------------------------------------------------------------
		// set the outpfut path for sort job
		// Result should be FullTempLocattion/sortJob -
		// ---------------------------------------------------------------------
		Path sortOutputPath = OrchestratorUtils.makeFullTempLocation(projectPath, executionId).appendPart("sortJob");

		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Prepare job output at: " + sortOutputPath.toString());
		}

		sortJob.setOutputPath(sortOutputPath.asString());

		Collection<String> planResources = plan instanceof SharedResourcesPlan ? ((SharedResourcesPlan) plan).getSharedResources() : null;

		// Resources come from the properties invoke passed in, which include the reducer stream
		// and data model entries.
		sortJob.setResources(AnalyticExecutionHelpers.loadResources(sortJobProps, planResources));
		// ----------------------------------------------------------------------

		long jobStartTimestamp = System.currentTimeMillis();
		sortJobProps.put("jobstarter.timestamp", String.valueOf(jobStartTimestamp));

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Launching job at: " + new Date(jobStartTimestamp).toString());
		}

		jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, sortJob);
		// Checked after the runner is selected, so a cancel during setup skips the run.
		if (isCancel) {
			return new ArrayList<DirectorExecutionResults.Result>();
		}
		MapReduceJobStats stats = null;
		try {
			// Same "sort_job" resume redirection as the other launches.
			stats = jobRunner.run(sortJob, new ExecutionTrackerWrap(tracker) {
				@Override
				public void notifyResumeState(String name, ResumeWritable resumable) {
					SortShellRunner.this.tracker.notifyResumeState("sort_job", new ResumeWritable() {
						@Override
						public FormatWriter<DataOutput> getResumeWriter() {
							return new FormatWriter<DataOutput>() {
								@Override
								public void write(DataOutput format) {
									JobRunnerIO.write(jobRunner, format);
								}
							};
						}
					});
				}
			}, null);
		}
		catch (Exception ex) {
			// Job messages again take priority over the generic failure code.
			LocMsg locMessage = JobHelpers.notifyJobMessage(sortJob.getOutputPath());
			if (locMessage == null) {
				throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex);
			} else {
				throw new LocException(locMessage);
			}
		} finally {
			execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
			JobHelpers.notifyJobMessages(sortJob.getOutputPath(), tracker);
			// The execution plan event is sent only when both a notification producer and an
			// analytic engine are registered. It is sent whether or not the job succeeded.
			NotificationProducer service = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
			AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
			if (service != null && engine != null) {
				ExecutionInfo executionInfo = setting.getExecutionInfo();
				service.notify(new ExecutionPlanEvent(setting.getExecution(),
						executionInfo.getUser(), engine.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));
			}
		}

		if (log.isEnabledFor(Level.INFO)) {
			log.info("Sort Job executed in: " + (System.currentTimeMillis() - jobStartTimestamp) + " ms");
		}

		// Results are read from the destinations that computeOutput stored in outMeta.
		return scanOutput(sortJob.getUser(), outMeta.getDataDestination(), outMeta.getDataModelDestination());
	}


	/**
	 * Asks the resume function for state saved under "sort_job". If present, JobRunnerIO rebuilds
	 * a runner from it and it replaces jobRunner.
	 */
	private void resurectJob(ExecutionCode.ResumeFunc resumeStateFunction) {
		resumeStateFunction.apply("sort_job", new ResumeReadable() {
			@Override
			public FormatReader<DataInput> getResumeReader() {
				return new FormatReader<DataInput>() {
					@Override
					public void read(DataInput format) {
						jobRunner = JobRunnerIO.read(format);
					}
				};
			}
		});
	}

	/**
	 * Cancel signal callback.
	 */
	@Override
	public void cancel() {
		// The flag is set first so that invoke and the launch methods skip any phase not yet
		// started, even when no runner exists yet.
		isCancel = true;
		if (jobRunner != null) {
			// Stops only the job of the current phase. A null job, before preProcess, is left
			// alone.
			switch (state) {
				case Sampling: {
					if (samplingJob != null) {
						jobRunner.cancel(samplingJob);
					}
					break;
				}
				case Balancing: {
					if (balancingJob != null) {
						jobRunner.cancel(balancingJob);
					}
					break;
				}
				case Sort: {
					if (sortJob != null) {
						jobRunner.cancel(sortJob);
					}
					break;
				}
			}
		}
	}

	/**
	 * Writes the resume record: a flag, then the sampling path if set, then a flag, then the
	 * partition path if set. read must consume fields in this same order.
	 */
	@Override
	public void write(DataOutput out) {
		try {
			// The sampling path is recorded only once the phase has finished, so an interrupted
			// sampling run is redone on resume.
			boolean hasSamplingFilePath = samplingFilePath != null && samplingDone;
			out.writeBoolean(hasSamplingFilePath);
			if (hasSamplingFilePath) {
				out.writeUTF(samplingFilePath.asString());
			}
			// Same rule for the partition path, tied to partitionDone.
			boolean hasPartitionFilePath = partitionFilePath != null && partitionDone;
			out.writeBoolean(hasPartitionFilePath);
			if (hasPartitionFilePath) {
				out.writeUTF(partitionFilePath.asString());
			}
		} catch (IOException e) {
			// IOException is rethrown unchecked because the writer interface declares no checked
			// exception.
			throw new RuntimeIOException(e);
		}
	}

	/**
	 * Reads the record written by write. Each path present is made absolute and sets the matching
	 * resume flag, so preProcess keeps that path and invoke skips that phase.
	 */
	@Override
	public void read(DataInput in) {
		try {
			boolean hasSamplingFilePath = in.readBoolean();
			if (hasSamplingFilePath) {
				// A restored path means sampling is skipped; the file from the earlier run is
				// reused.
				samplingFilePath = new Path(in.readUTF()).asAbsolute();
				resumeSampling = true;
			}
			boolean hasPartitionFilePath = in.readBoolean();
			if (hasPartitionFilePath) {
				// A restored path means balancing is skipped; the earlier partition file gives the
				// reducer count.
				partitionFilePath = new Path(in.readUTF()).asAbsolute();
				resumePartition = true;
			}
		} catch (Exception e) {
			// Any read failure, such as a truncated record, is rethrown as RuntimeIOException.
			throw new RuntimeIOException(e);
		}
	}

	/**
	 * The runner writes its own record through write.
	 */
	@Override
	public FormatWriter<DataOutput> getResumeWriter() {
		return this;
	}

	/**
	 * The runner reads its own record through read.
	 */
	@Override
	public FormatReader<DataInput> getResumeReader() {
		return this;
	}
}
