/*
 * Runs a compiled stream program by turning it into a runtime plan of execution and push-back
 * nodes, then submitting the nodes one by one, in plan order, to the analytic engine as
 * non-asynchronous commands. A wrapping tracker counts finished segments and turns each
 * intermediate segment's results into the input of the following node. The last segment's results,
 * together with any container outputs, go to the caller's tracker, after which post actions run
 * and temp paths are removed. The fields shared between run and that tracker (injectReader,
 * streamRefs, nextDataModel, nextTransformInputPath, segmentCount) form the orchestration resume
 * state. It is stored after every intermediate segment, and read restores it so a later run skips
 * the segments already done.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.CodeRef;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionProgressBase;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.PostExecutionActions;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.notification.NotificationBase;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.impl.PushBackCommand;
import com.qualara.ae.orchestrator.commands.impl.StartCodeExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.resume.OrchestrationResumeState;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.orchestrator.utils.ChannelsUtils;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The same object is the resume state and its own reader and writer. The protected fields
 * (executionInfo, code, locale, postActions and the rest) are read by run and the tracker, so they
 * must be set before run is called.
 */
public class StreamEngineRunner implements OrchestrationResumeState, Cancelable, ResumeReadable, ResumeWritable,
		FormatReader<DataInput>, FormatWriter<DataOutput> {
	private static final Logger log = Logger.getLogger(StreamEngineRunner.class);

	protected ExecutionInfo executionInfo;
	protected Locale locale;
	protected RecordListener recordListener;
	protected Code code;
	protected AslRuntime aslRuntime;
	protected RecordChannelLocInfo applicationData;
	protected String asl;
	protected boolean isResume;
	protected PostExecutionActions postActions;
	/**
	 * Copied from the code at the start of run and passed to every execution and push-back command
	 * it starts.
	 */
	private int contextSeed;

	// internal state
	private ExecutionType currentExecution;
	/**
	 * Reader over the output of the last unreferenced segment; runExecution prepends it to the
	 * next execution code.
	 */
	private InputDataComponent injectReader;
	private DataModel nextDataModel;
	/**
	 * Input locations for the next push-back node; only execution segments replace it.
	 */
	private List<FileLocInfo> nextTransformInputPath;
	private boolean currentIsReferenced;
	private String currentStreamName;
	/**
	 * Readers over the output of named referenced streams, keyed by stream name; runExecution
	 * substitutes them for matching CodeRef items.
	 */
	private Map<String, InputDataComponent> streamRefs = new HashMap<String, InputDataComponent>();
	private Map<String, DataModel> dmRefs = new HashMap<String, DataModel>();
	/**
	 * Container outputs gathered from intermediate segments and appended to the final results.
	 */
	private List<ContainerFileLocInfo> containersLocations = new ArrayList<ContainerFileLocInfo>();
	/**
	 * Volatile so that a cancel made on another thread is seen by the run loop between nodes.
	 */
	private volatile boolean canceled = false;

	/**
	 * Number of finished segments; compared with the plan size to find the last one, and persisted
	 * so a resumed run can skip that many nodes.
	 */
	private int segmentCount = 0;
	/**
	 * Highest progress already passed to the caller's tracker; progress below it is not reported
	 * again.
	 */
	private float toalProgress = 0;
	/**
	 * Cache environment name taken from the last intermediate result, handed to later executions
	 * that can consume cached results.
	 */
	private String cacheEnvName;

	/**
	 * Builds the results handed to the caller. Data model, container and record channel locations
	 * are kept as they are, and other LocInfo types are dropped. A plain file location is probed
	 * as a record channel using nextDataModel and the last path part as its name. Those three
	 * branches come before the FileLocInfo one, so any of them that is also a FileLocInfo passes
	 * through unchanged.
	 */
	final ExecutionResults exposeRecordChannels(final ExecutionResults res) {
		List<LocInfo> l = new ArrayList<LocInfo>();
		for (LocInfo locInfo : res) {
			if (locInfo instanceof DataModelFileLocInfo) {
				l.add(locInfo);
			} else if (locInfo instanceof ContainerFileLocInfo) {
				l.add(locInfo);
			} else if (locInfo instanceof RecordChannelFileLocInfo) {
				l.add(locInfo);
			} else if (locInfo instanceof FileLocInfo) {
				FileLocInfo o = (FileLocInfo) locInfo;
				RecordChannelFileLocInfo rcFile = ChannelsUtils.buildRecordChannelFileLocInfo(
						o.withUser(executionInfo.getUser()), nextDataModel, o.getPath().lastPart());
				if (rcFile != null) {
					RecordChannel rch = rcFile.getRecordChannel();
					if (rch != null) {
						// The channel is only probed here: it is closed before its location
						// replaces the plain one. If no channel can be built, the original
						// location is kept without the user.
						rcFile.close();
						o = rcFile;
					}
				}
				l.add(o);
			}
		}

		return new ExecutionResults(l);

	}

	@SuppressWarnings("resource")
	private ExecutionTracker makeTracker(final ExecutionTracker tracker, final int totalSegments) {
		return new ExecutionTrackerBase(new ExecutionMonitorBase(tracker) {
			// Set after an error, a cancel or the final success. From then on no more progress or
			// results are handled, and cleanup does not delete temps again.
			boolean done = false;
			// Highest progress this monitor has computed; it starts below zero so that the first
			// report passes.
			float percent = -1;
			Set<String> tempPaths = new HashSet<String>();
			Set<Closeable> toClose = new HashSet<Closeable>();

			// Paths under the director's local temp container or temp file folders, or under the
			// framework temp path, are deleted as local folders. Any other path is deleted through
			// the file system provider as the execution's user. Failures are collected and logged
			// in one warning.
			final void deleteTemps() {
				List<String> failed = new ArrayList<String>();
				PathService ps = ServiceRegistrar.get().getService(PathService.class);
				Path localContainerPath = ps.getDirectorTempContainerPath(executionInfo.getExecutionId());
				Path localDataPath = ps.getDirectorTempFilesPath(executionInfo.getExecutionId());
				String localComponentsTemp = ps.getAnalyticFrameworkTempPath().asString();

				FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class)
						.createWithUser(executionInfo.getUser());

				for (String path : tempPaths) {
					try {
						if ((!path.startsWith(localContainerPath.asString()))
								&& (!path.startsWith(localDataPath.asString())) && (!path.startsWith(localComponentsTemp))) {
							// dfs
							fs.delete(new Path(path));
							if (log.isEnabledFor(Level.DEBUG)) {
								log.debug("Delete temp path: " + path);
							}
						} else {
							if (!FileUtils.deleteFolder(new File(path))) {
								failed.add(path);
							} else {
								if (log.isEnabledFor(Level.DEBUG)) {
									log.debug("Delete temp path: " + path);
								}
							}
						}
					} catch (Exception e) {
						failed.add(path);
					}
				}
				if (!failed.isEmpty()) {
					if (log.isEnabledFor(Level.WARN)) {
						log.warn("Failed to delete temp paths " + failed);
					}
				}
			}

			private void closeResources() {
				for (Closeable c : toClose) {
					try {
						c.close();
					} catch (IOException e) {
						if (log.isEnabledFor(Level.WARN)) {
							log.warn("Cannot close resource " + c);
						}
					}
				}

			}

			@Override
			public void onError(LocException cause) {
				cleanup();
				super.onError(cause);
				done = true;
			}

			@Override
			public void onCancel() {
				cleanup();
				super.onCancel();
				done = true;
			}

			// Resources are closed on every call. Temp deletion happens only while done is false
			// and is skipped when debug logging is on. When a NotificationProducer exists,
			// deletion is queued as a notification; otherwise it runs inline.
			private void cleanup() {
				closeResources();
				if (!done) {
					if (!log.isDebugEnabled()) {
						NotificationProducer notifService = ServiceRegistrar.get().getService(
								NotificationProducer.class);
						if (notifService != null) {
							notifService.notify(new NotificationBase(executionInfo.getExecutionId()) {

								@Override
								public void run() {
									deleteTemps();
								}

							});
						} else {
							deleteTemps();
						}
					}
				}
			}

			@Override
			public void onCloseable(Closeable resource) {
				toClose.add(resource);
			}

			@Override
			public void onSuccess(final ExecutionResults results) {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Done execution segment " + segmentCount);
				}
				if (!done) {
					segmentCount++;
					if (segmentCount == totalSegments) {
						// done with all transformation segments
						resolveLastResults(tracker, results);
					} else {
						cacheEnvName = results.getCacheEnvName();
						resolveResults(results);
						ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
						if (resumeService != null) {
							// store resume state
							resumeService.getResumeStore().storeOrchestrationState(executionInfo, StreamEngineRunner.this);
						}
					}
				}
			}

			// The order is: data model, then post actions, then completion with container
			// locations combined and exposed. Cleanup runs before done is set so that temp paths
			// are removed, and the stored resume state is released last.
			private void resolveLastResults(final ExecutionTracker tracker, final ExecutionResults results) {
				tracker.notifyDataModel(nextDataModel);
				postActions.runAllPostActions(results);
				tracker.notifyCompleted(exposeRecordChannels(ExecutionResults.combine(results, new ExecutionResults(
						containersLocations))));

				cleanup();
				done = true;
				removeResumeState();
			}

			// Data model locations are skipped and containers are saved for the end. Other file
			// locations are tagged with the current stream name as branch and with the user, then
			// wrapped in a reader. A named referenced stream's reader goes into streamRefs; any
			// other becomes injectReader for the next execution.
			private void resolveResults(final ExecutionResults results) {
				List<FileLocInfo> dataLocations = new ArrayList<FileLocInfo>();
				for (LocInfo l : results) {
					if (l instanceof DataModelFileLocInfo) {
						// continue
					} else if (l instanceof ContainerFileLocInfo) {
						// propagate if any
						containersLocations.add((ContainerFileLocInfo) l);
					} else if (l instanceof FileLocInfo) {
						dataLocations.add(((FileLocInfo) l)
								.withBranch(currentStreamName)
								.withUser(executionInfo.getUser()));
					}
				}

				if (!dataLocations.isEmpty()) {
					Function1Unit<Collection<? extends LocInfo>> locationsCallback = results.getLocationsCallback();
					if (locationsCallback != null) {
						locationsCallback.apply(dataLocations);
					}

					// Push-back results leave this unchanged, so each push-back reads the
					// locations produced by the last execution node.
					if (currentExecution != ExecutionType.PUSHBACK) {
						nextTransformInputPath = dataLocations;
					}

					InputDataComponent reader = ServiceRegistrar.get()
							.getService(ReadWriteInjector.class)
							.getBuilder().buildReader(getResultDataModel(), dataLocations);

					if (currentIsReferenced && currentStreamName != null) {
						streamRefs.put(currentStreamName, reader);
					} else {
						injectReader = reader;
					}

				}
			}

			private void removeResumeState() {
				ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
				if (resumeService != null) {
					resumeService.getResumeStore().release(executionInfo);
				}

			}

			// Mirrors where onDataModel stored the model, so the reader is built with the model of
			// the segment that just finished.
			private DataModel getResultDataModel() {
				if (!currentIsReferenced) {
					// nextDataModel is set up with the current set up
					return nextDataModel;
				} else {
					if (currentStreamName != null) {
						return dmRefs.get(currentStreamName);
					} else {
						return null;
					}
				}
			}

			@Override
			public void onDataModel(DataModel dataModel) {
				if (!currentIsReferenced) {
					nextDataModel = dataModel;
				} else {
					if (currentStreamName != null) {
						dmRefs.put(currentStreamName, dataModel);
					}
				}
			}

			@Override
			public void onProgress(final ExecutionProgress progress) {
				// currently we get onProgress for _EVERY_ execution segment. We should make sure that we do not derive
				// the global progress from execution segment that are way behind any previous onProgress subscription
				synchronized (this) {
					if (!done) {
						float currentPercent = progress.getPercent();
						if ((currentPercent > 1 || currentPercent < 0) && log.isEnabledFor(Level.WARN)) {
							log.warn("Current component reports progress of " + ": " + currentPercent);
						}
						currentPercent = currentPercent > 1 ? 1 : currentPercent;
						currentPercent = currentPercent < 0 ? 0 : currentPercent;
						float prog = totalSegments == 1 ? currentPercent * 0.99F : (segmentCount + currentPercent)
								/ totalSegments;
						// don't decrease toal progress
						if (percent < prog) {
							percent = prog;

							if (log.isEnabledFor(Level.DEBUG)) {
								log.debug("total percent " + prog + " | " + segmentCount + " | " + totalSegments);
							}
							if (prog >= toalProgress) {
								toalProgress = prog;
								tracker.notifyProgress(new ExecutionProgressBase(prog) {

									@Override
									public String getDescription() {
										return progress.getDescription();
									}

								});
							} else if (log.isEnabledFor(Level.WARN)) {
								log.warn("Abnormal progress decrese from " + toalProgress + " to " + prog);
							}
						}
					}
				}
			}

			@Override
			public void onResumeState(String name, ResumeWritable state) {
				ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
				if (resumeService != null) {
					resumeService.getResumeStore().storeExecutionShellState(name, executionInfo, state);
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Execution ID " + executionInfo.getExecutionId() + " Wrote shell resume state:  "
								+ name);
					}

				}
			}

			@Override
			public void onTempPath(String path) {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Adding temp path " + path);
				}
				tempPaths.add(path);
			}
		});
	}

	/**
	 * Prepares one execution node and runs it. The input is injectReader if set; otherwise, for
	 * referenced code, the current stream's stored reader if there is one. Unreferenced code also
	 * gets nextDataModel as its input model.
	 */
	private void runExecution(ExecutionCode ec, ExecutionTracker tracker, boolean resume) {
		if (injectReader != null) {
			ec.prepend(injectReader);
		} else if (ec.isReferenced()) {
			if (streamRefs.containsKey(currentStreamName)) {
				ec.prepend(streamRefs.get(currentStreamName));
			}
		}

		if (!currentIsReferenced && nextDataModel != null) {
			ec.setInputDataModel(nextDataModel);
		}

		// After post-processing, every CodeRef whose name has a stored reader is replaced by a
		// Code holding that reader under the same stream name; unknown references are left as they
		// are.
		ExecutionCode executionCode = ec.postProcess();
		executionCode = executionCode.map(new Function1<Code, Code>() {
			@Override
			public Code apply(Code c) {
				if (c instanceof CodeRef) {
					CodeRef r = (CodeRef) c;
					InputDataComponent input = streamRefs.get(r.getReferenceName());

					if (input != null) {
						return new Code().add(input).setStreamName(r.getReferenceName());
					}
				}

				return c;
			}
		});

		// Only the first execution node after a resume loads shell state, since run clears
		// isResume after it.
		if (resume) {
			executionCode.setResumeStateFunction(new ExecutionCode.ResumeFunc() {
				@Override
				public void apply(String name, ResumeReadable readable) {
					ResumeService resume = ServiceRegistrar.get().getService(ResumeService.class);
					resume.getResumeStore().loadExecutionShellState(name, executionInfo, readable);
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Execution ID " + executionInfo.getExecutionId() + " Read shell resume state "
								+ name);
					}
				}
			});
		}

		// An explicit cache environment on the code is kept; otherwise the one from the previous
		// segment is used.
		if (executionCode.canConsumeCachedResults() && executionCode.getDataCacheEnvName() == null) {
			executionCode.setDataCacheEnvName(cacheEnvName);
		}

		// The command is a child of this execution and is kept out of history. Its monitor reports
		// to the shared inner tracker, which is how the results reach onSuccess.
		StartCodeExecution command = new StartCodeExecution.Builder().setExecutionData(executionCode)
				.setContextPath(executionInfo.getContextPath())
				.setProjectName(executionInfo.getProjectName())
				.setLocale(locale)
				.setContextSeed(contextSeed).setAslRuntime(aslRuntime).setRecordListener(recordListener)
				.setAsync(false) // stream components should run synchronously
				.setHistoryEligible(false)
				.setParentExecutionId(executionInfo.getExecutionId())
				.build();

		AnalyticEngine engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
		engine.execute(executionInfo.getUser(), command, new ExecutionMonitorBase(tracker));
	}

	/**
	 * The instance initializer copies the current shared state into the command, so it must run
	 * after the previous segment's results have been resolved. pushBackSequence numbers the
	 * push-back nodes starting at 1.
	 */
	private void runTransformations(PushBackNode transforms, ExecutionTracker tracker, int pushBackSequence) {

		EngineCommand command = new PushBackCommand(transforms, pushBackSequence) {
			{
				dataModel = nextDataModel;
				contextSeed = StreamEngineRunner.this.contextSeed;
				inputPath = nextTransformInputPath;
				locale = StreamEngineRunner.this.locale;
				contextPath = executionInfo.getContextPath();
			};

			@Override
			public boolean isAsynchronous() {
				return false; // stream components should run synchronously
			}

			@Override
			public boolean isHistoryEligible() {
				// these transforms are not written to the execution history; they belong to a parent execution
				return false;
			}

			@Override
			public String getParentExecutionId() {
				return executionInfo.getExecutionId();
			};
		};

		AnalyticEngine engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
		engine.execute(executionInfo.getUser(), command, new ExecutionMonitorBase(tracker));
	}

	/**
	 * Builds the plan, counts its nodes and runs them in order. The seed is read before code is
	 * cleared. Relative plan paths are placed under the execution's full temp location, and that
	 * whole location is registered as a temp path.
	 */
	public void run(final ExecutionTracker tracker) {
		contextSeed = code.getContextSeed();
		ExecutionPlanEngine executionPlanEngine = new ExecutionPlanEngine(executionInfo, tracker)
				.setPathFunc(new Function1<Path, Path>() {
					@Override
					public Path apply(Path arg) {
						return OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(),
								executionInfo.getExecutionId()).concat(arg);
					}
				});
		RuntimePlan plan = executionPlanEngine.run(code);
		code = null;
		// Optimization happens before the nodes are counted, so totalSegments matches the nodes
		// that are actually run.
		plan.optimize();
		ExecutionTracker innerTracker = makeTracker(tracker, plan.getNumberOfNodes());
		innerTracker.notifyTempPath(OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(),
				executionInfo.getExecutionId()).asString());

		int pushBackSequence = 1;
		int planIndex = 0;
		final Iterator<PlanNode> it = plan.iterator();
		// On a fresh runner segmentCount is 0 and nothing is skipped; after read it drops the
		// nodes that already finished.
		discardExecutedPlans(it);
		if (it.hasNext()) {
			// Each node is removed once taken. Cancellation is checked only between nodes. Because
			// the commands are not asynchronous, each node's results are in place before the next
			// node copies them.
			while (it.hasNext() && !canceled) {
				final PlanNode planNode = it.next();
				it.remove();
				if (planNode instanceof PushBackNode) {
					NotificationProducer service = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
					AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
					if (service != null && engine != null) {
						service.notify(new ExecutionPlanEvent(planNode, executionInfo.getUser(), engine
								.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));
					}
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Run pushback node ...");
					}
					currentExecution = ExecutionType.PUSHBACK;
					runTransformations((PushBackNode) planNode, innerTracker, pushBackSequence);
					pushBackSequence++;
				} else if (planNode instanceof ExecutionNode) {
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Run execution node ...");
					}
					currentExecution = ExecutionType.EXECUTION;
					ExecutionCode executionCode = ((ExecutionNode) planNode).getExecutionCode();
					// planIndex counts push-back nodes too, so application data is injected only
					// when the first node taken is an execution node.
					if (planIndex == 0 && applicationData != null) {
						// first ExecutionCode object in the execution plan, let's inject an reference to the
						// original input (which is a kind of application data);
						executionCode = executionCode.withInputLocations(new LocInfo[] { applicationData });
					}

					currentIsReferenced = executionCode.isReferenced();
					currentStreamName = executionCode.getStreamName();
					runExecution(executionCode, innerTracker, isResume);
					isResume = false;
				}
				planIndex++;
			}
		} else {
			// nothing left to execute
			tracker.notifyCompleted(new ExecutionResults(new LocInfo[] {}));
		}
	}

	private void discardExecutedPlans(Iterator<PlanNode> it) {
		// Removes at most segmentCount nodes; it stops early if the plan is shorter.
		for (int i = 0; i < segmentCount; i++) {
			if (it.hasNext()) {
				// discard the execution nodes already processed
				it.next();
				it.remove();
			}
		}

	}

	@Override
	public void cancel() {
		canceled = true;
	}

	@Override
	public void write(DataOutput out) {
		try {
			boolean hasStreamRefs = streamRefs.size() > 0;
			out.writeBoolean(hasStreamRefs);
			if (hasStreamRefs) {
				out.writeInt(streamRefs.size());
				for (Map.Entry<String, InputDataComponent> e : streamRefs.entrySet()) {
					out.writeUTF(e.getKey());
					writeReader(out, e.getValue());
				}
			}

			boolean hasNextReader = injectReader != null;
			out.writeBoolean(hasNextReader);
			if (hasNextReader) {
				writeReader(out, injectReader);
			}

			boolean hasNextDataModel = nextDataModel != null;
			out.writeBoolean(hasNextDataModel);
			if (hasNextDataModel) {
				writeString(out, nextDataModel.toXmlString());
			}

			// An empty path list is written as absent and read back as null.
			boolean hasPushbackInputPaths = (nextTransformInputPath != null && nextTransformInputPath.size() > 0);
			out.writeBoolean(hasPushbackInputPaths);
			if (hasPushbackInputPaths) {
				int size = nextTransformInputPath.size();
				out.writeInt(size);
				for (FileLocInfo l : nextTransformInputPath) {
					l.write(out);
				}
			}
			out.writeInt(segmentCount);
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Execution ID " + executionInfo.getExecutionId()
						+ " Wrote orchestration resume state successfully");
			}
		} catch (IOException e) {
			throw new LocException(ApplicationCode.CANNOT_WRITE_RESUME_STATE, e);
		}

	}

	/**
	 * Writes the input location count, each file location, then the output data model as XML;
	 * readReader reads these back in the same order.
	 */
	private void writeReader(DataOutput out, InputDataComponent comp) throws IOException {
		DataModel dm = comp.getOutputDataModel();
		Collection<LocInfo> inputs = comp.getInputLocations();
		out.writeInt(inputs.size());
		for (LocInfo locInfo : inputs) {
			if (locInfo instanceof FileLocInfo) {
				FileLocInfo fli = (FileLocInfo) locInfo;
				fli.write(out);
			}
		}
		writeString(out, dm.toXmlString());
	}

	/**
	 * Each location gets the execution's user before the reader is rebuilt through the
	 * ReadWriteInjector builder.
	 */
	private InputDataComponent readReader(DataInput in) throws IOException {
		List<FileLocInfo> inputs = new ArrayList<FileLocInfo>();
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			FileLocInfo fli = new FileLocInfo();
			fli.read(in);
			inputs.add(fli.withUser(executionInfo.getUser()));
		}
		DataModel dm = new DataModel();
		String dmXml = readStrig(in);
		dm.fromXMLString(dmXml);
		return ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder().buildReader(dm, inputs);
	}

	@Override
	public void read(DataInput in) {
		try {
			Map<String, InputDataComponent> streamRefs_l = new HashMap<String, InputDataComponent>();
			InputDataComponent injectReader_l = null;
			DataModel nextDataModel_l = null;
			List<FileLocInfo> nextTransformInputPath_l = null;
			int segmentCount_l = 0;

			boolean hasStreamRefs = in.readBoolean();
			if (hasStreamRefs) {
				int len = in.readInt();
				for (int i = 0; i < len; i++) {
					String key = in.readUTF();
					InputDataComponent comp = readReader(in);
					streamRefs_l.put(key, comp);
				}
			}
			boolean hasNextReader = in.readBoolean();
			if (hasNextReader) {
				injectReader_l = readReader(in);
			}

			boolean hasNextDataModel = in.readBoolean();
			if (hasNextDataModel) {
				nextDataModel_l = new DataModel();
				nextDataModel_l.fromXMLString(readStrig(in));
			}

			boolean hasPushbackInputPaths = in.readBoolean();
			if (hasPushbackInputPaths) {
				int size = in.readInt();
				// The local list is still null at this point, so it is created whenever size is
				// positive.
				if (size > 0 && nextTransformInputPath_l == null) {
					nextTransformInputPath_l = new ArrayList<FileLocInfo>();
				}
				for (int i = 0; i < size; i++) {
					FileLocInfo fli = new FileLocInfo();
					fli.read(in);
					nextTransformInputPath_l.add(fli);
				}
			}
			segmentCount_l = in.readInt();
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Execution ID " + executionInfo.getExecutionId()
						+ " Read orchestration resume state successfully");
			}

			// and now assing everything at once
			streamRefs = streamRefs_l;
			injectReader = injectReader_l;
			nextDataModel = nextDataModel_l;
			nextTransformInputPath = nextTransformInputPath_l;
			segmentCount = segmentCount_l;

		} catch (IOException e) {
			if (log.isEnabledFor(Level.WARN)) {
				log.warn("Cannot read orchestratiom resume state. The entire stream will be re-executed.");
			}
		}

	}

	/**
	 * Kind of the node being run, as recorded in currentExecution.
	 */
	enum ExecutionType {
		EXECUTION, PUSHBACK
	}

	@Override
	public FormatReader<DataInput> getResumeReader() {
		return this;
	}

	@Override
	public FormatWriter<DataOutput> getResumeWriter() {
		return this;
	}

	/**
	 * Writes a null marker, then for non-null strings an int byte count and the UTF-8 bytes; for
	 * example "ab" becomes false, 2 and two bytes. The int length avoids the 64 KB limit of
	 * writeUTF.
	 */
	private static void writeString(DataOutput out, String str) throws IOException {
		if (str == null) {
			out.writeBoolean(true);
		} else {
			out.writeBoolean(false);
			byte[] strBytes = str.getBytes("UTF-8");
			out.writeInt(strBytes.length);
			out.write(strBytes);
		}
	}

	/**
	 * Reverses writeString: a true marker gives null, otherwise the length-prefixed bytes are read
	 * fully and decoded as UTF-8.
	 */
	private static String readStrig(DataInput in) throws IOException {
		boolean isNull = in.readBoolean();
		if (isNull) {
			return null;
		} else {
			int length = in.readInt();
			byte[] strBytes = new byte[length];
			in.readFully(strBytes);
			return new String(strBytes, "UTF-8");
		}
	}
}
