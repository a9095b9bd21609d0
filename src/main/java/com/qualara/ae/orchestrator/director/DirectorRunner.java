/*
 * Runs an ExecutionDirector for one or more passes until it is cancelled, fails, or reports that
 * it has finished. Non-iterative directors run exactly one pass. Each pass builds an Iteration
 * whose director code is created lazily and rewired for plans that read earlier results. The pass
 * is then dispatched in one of three ways: to a delegate director, as parallel leaf runs on the
 * thread pool, or to the caller's callback. The Iteration's monitor writes error, cancellation and
 * results into one-slot arrays that the loop reads after each pass. A DirectorRunnerState holds
 * each pass's results so later passes can reuse them and resumable directors can persist them.
 */
package com.qualara.ae.orchestrator.director;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.director.locs.DirFileLocInfo;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.pool.AnalyticThreadPool;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.PostOperationsAssist;
import com.qualara.analyticframework.directorapi.ResumableDirector;
import com.qualara.analyticframework.directorapi.plans.DelegateExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.MultiBranchPlan;
import com.qualara.analyticframework.directorapi.plans.ParallelExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.IterationDataPointer;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The raw executor of the {@link ExecutionDirector}
 *
 */
public class DirectorRunner {

    private final static Logger log = Logger.getLogger(DirectorRunner.class);

    /**
     * Last path part for storing the runner state. When the resume state path is empty it is used
     * alone as the whole name.
     */
    private final static String RESUME_NAME = "director-runner";
    
    /**
     * Only static entry points exist, so the class is never instantiated.
     */
    private DirectorRunner() {}

    /**
     * Drives both the iteration count hint and the loop's exit test below.
     */
    private static boolean isIterative(ExecutionDirector dir) {
        return dir instanceof IterativeExecutionDirector;
    }

    /**
     * Runs the whole director loop on the calling thread. A LocException recorded by an
     * iteration's monitor is rethrown right after that pass's dispatch returns. If the run is
     * cancelled, the tracker is never told the run completed. Otherwise the data model (when one
     * is found) and the last pass's results are sent to the tracker only after the final pass.
     */
    public static void run(final RunnerData runnerData) {

        final DirectorCode dc = runnerData.getDirectorCode();
        final ExecutionDirector director = dc.getDirector(); 
        // One-slot arrays let the anonymous monitor write results back to this method, because
        // captured locals must be effectively final.
        final LocException[] error = new LocException[1];
        final boolean[] cancelled = new boolean[1];
        final ExecutionResults[] finalResults = new ExecutionResults[1];
        
        //init the state
        final DirectorRunnerState runnerState= new DirectorRunnerState();
        
        
        // State is restored only for resumable directors, only when this RunnerData allows it, and
        // only when the director code supplies a resume function. The function fills runnerState
        // from a name built from the resume path. An empty path gives just "director-runner";
        // otherwise that name is appended as the path's last part.
        if (director instanceof ResumableDirector){
            if (runnerData.isResumableState() && dc.getResumeStateFunction() != null){
                ExecutionCode.ResumeFunc resumeFunc= dc.getResumeStateFunction();
                Path rsp = runnerData.getResumeStatePath();
                //set the director's runner state
                resumeFunc.apply((rsp.size() >0) ? rsp.appendPart(RESUME_NAME).asString() : RESUME_NAME, runnerState);
            }
        }
        // Initialization happens once, before any pass runs. It is skipped when the director code
        // already reports itself initialized.
        initDirector(runnerData);
        
        // Read once: the iterative director's hint, or 1 for any other director. It feeds
        // getNumIterations and progress scaling only. It does not bound the loop, which ends on
        // cancel or done().
        final int maxIterations = maxIterations(director);
        do {
            if (log.isEnabledFor(Level.DEBUG))
                log.debug("Running iteration " + (runnerState.getIterationCount()));

            // The first pass uses the plan already held by the director code. Later passes ask the
            // director for a fresh plan, so the plan can change between passes.
            final ExecutionPlan executionPlan = (runnerState.getIterationCount() == 0) ? dc.getExecutionPlan() : director
                    .getExecutionPlan();
            if (log.isEnabledFor(Level.DEBUG))
                log.debug("Running director: " + dc + " with ExecutionPlan " + executionPlan);
            
            // Snapshot of this pass's index for the anonymous Iteration. runnerState's counter is
            // incremented only after the pass ends.
            final int finalCount = runnerState.getIterationCount();

            // Each pass gets a new Iteration with its own monitor. Its director code is cached, so
            // repeated directorCode() calls return the same object.
            runExecutionPlan(runnerData, new Iteration() {

                // Per-pass copy of the director code. It stays null until directorCode() is first
                // called.
                DirectorCode dir = null;

                public int getNumIterations() {
                    return maxIterations;
                }

                public DirectorCode directorCode() {
                    if (dir == null) {
                        // The instance initializer rewires the copied branches before postProcess
                        // runs. A plan that points at earlier data gets reader branches injected.
                        // Any other multi-branch plan just gets makePreExecutionABranch called
                        // with an empty name.
                        dir = new DirectorCode(dc, executionPlan) {
                            {
                                // Checked before MultiBranchPlan because a plan may be both.
                                // handleIterationDataPointer then checks for the multi-branch case
                                // itself.
                                if (executionPlan instanceof IterationDataPointer) {
                                    handleIterationDataPointer();
                                }  else if (executionPlan instanceof MultiBranchPlan) {
                                    makePreExecutionABranch("");
                                } 
                                // For iterative directors the post execution is replaced by an
                                // empty LocalExecution. The exception is a PostOperationsAssist
                                // director that can piggyback, whose post execution is left as it
                                // is. With an empty post execution, getWriteComponent in onSuccess
                                // finds no writer and injects the default temp writer.
                                if (isIterative() && !(director instanceof PostOperationsAssist &&
                                        ((PostOperationsAssist) director).canPiggyback())) {
                                    LocalExecution lEx = new LocalExecution();
                                    setPostExecution(lEx);
                                }

                            }

                            // Keeps only DirFileLocInfo entries, each rebound to the executing
                            // user. Other entries are ignored, so the result can be empty.
                            private Collection<? extends LocInfo> getDataFilesFromDirectResults(
                                    final ExecutionInfo executionInfo, final ExecutionResults directResult) {
                                final Collection<FileLocInfo> files = new ArrayList<FileLocInfo>();
                                for (LocInfo rh : directResult) {
                                    if (rh instanceof DirFileLocInfo) {
                                        FileLocInfo fli = ((DirFileLocInfo) rh).withUser(executionInfo.getUser());
                                        files.add(fli);
                                    }
                                }
                                return files;
                            }

                            // Keeps, in their existing order, only branches whose stream name is
                            // in the set. The match is exact, so keeping "director.input.0" does
                            // not count as keeping "director.input". In that case the
                            // pre-operations are reset to an empty LocalExecution.
                            private void removeStreamsExcept(Set<String> streamNames) {
                                final List<Code> newMembers = new ArrayList<Code>();
                                for (Code c : getMembers()) {
                                    if (streamNames.contains(c.getStreamName()))
                                        newMembers.add(c);
                                }
                                members = newMembers;
                                //the pre operations should also be reviewed
                                if (streamNames.contains("director.input")) {
                                    makePreExecutionABranch("");
                                } else {
                                    preOperations = new LocalExecution();
                                }
                            }

                            // Used for single-branch plans. Each member of the first branch
                            // becomes a pre-operation via addPreOp, input locations are reset, and
                            // the branch list is emptied. With no branches, nothing changes.
                            private void branchToPreOp() {
                                if (members.size() > 0) {
                                    Code branch = members.get(0);
                                    inputLocations = new ArrayList<>();
                                    for (Code c : branch.getMembers()) {
                                        addPreOp(c);
                                    }
                                    members = new ArrayList<Code>();
                                }
                            }

                            // inject an input  branch that reads the data source, either external or gotten by
                            // a previous execution.
                            // I.e. use an InputDataComponent for the purpose.
                            private void handleIterationDataPointer() {
                                IterationDataPointer.Source[] srcIteration =
                                        ((IterationDataPointer) executionPlan).readDataFromInputs();
                                // A null or empty source list leaves branches, pre-operations and
                                // input locations untouched.
                                if (srcIteration == null || srcIteration.length == 0)
                                    return;
                                boolean isMultiBranch = executionPlan instanceof MultiBranchPlan;
                                inputLocations = new ArrayList<>();
                                Set<String> keepBranches = new HashSet<String>();
                                // An external source must name an existing branch, which is then
                                // kept. An iteration source turns an earlier pass's results into a
                                // new reader branch named after its index. For example, index 2
                                // gives "director.input.2", which is also marked to be kept.
                                for (IterationDataPointer.Source it : srcIteration) {
                                    if (it instanceof IterationDataPointer.ExternalSource) {
                                        IterationDataPointer.ExternalSource es = (IterationDataPointer.ExternalSource) it;
                                        validateSource(es);
                                        keepBranches.add(es.get());
                                    } else if (it instanceof IterationDataPointer.IterationSource) {
                                        int iterationIndex = ((IterationDataPointer.IterationSource) it).get();
                                        // Fails fast when the referenced pass has no stored
                                        // results or an empty result set.
                                        ExecutionResults srcResult = runnerState.getIterationResults(iterationIndex);
                                        if (null == srcResult || srcResult.isEmpty())
                                            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_PLAN_RESULT_EMPTY,
                                                    iterationIndex);
                                        DataModel dm = extractDataModelFromResults(dc, runnerData.getExecutionInfo(),
                                                srcResult);
                                        Collection<? extends LocInfo> dataFiles = getDataFilesFromDirectResults(
                                                runnerData.getExecutionInfo(), srcResult);
                                        // Building the reader needs both a data model and at least
                                        // one DirFileLocInfo file from that pass's results.
                                        if (dm == null || dataFiles == null || dataFiles.isEmpty())
                                            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_PLAN_RESULT_EMPTY,
                                                    it);
                                        // The reader comes from the registered ReadWriteInjector's
                                        // builder and is resolved against the execution's context
                                        // path.
                                        InputDataComponent reader = ServiceRegistrar.get().getService(
                                                ReadWriteInjector.class).getBuilder()
                                                .buildReader(runnerData.getExecutionInfo().getContextPath(), 
                                                        dm, dataFiles);
                                        String streamName = "director.input." + iterationIndex;
                                        reader = reader.withBranch(streamName);
                                        LocalExecution branch = new LocalExecution().setStreamName(streamName);
                                        branch.add(reader);
                                        // The new branch is added before removeStreamsExcept runs,
                                        // and its name is in keepBranches, so the filter keeps it.
                                        members.add(branch);
                                        keepBranches.add(streamName);
                                    }
                                }
                                // Must run after the loop so injected branches already exist.
                                // Branches named by no source are dropped here.
                                removeStreamsExcept(keepBranches);
                                // A single-branch plan has its one remaining branch flattened into
                                // pre-operations.
                                if (!isMultiBranch) {
                                    branchToPreOp();
                                }
                            }

                            /**
                             * validates the external source is present in the director input entities.
                             * Otherwise, there is a fatal error
                             */
                            private void validateSource(IterationDataPointer.ExternalSource es) {
                                // Compares by stream name against the current branches. This
                                // includes branches injected earlier in the same source loop.
                                final String name = es.get();
                                for (Code branch : getMembers())
                                    if (branch.getStreamName().equals(name))
                                        return;
                                throw new LocException(ApplicationCode.ANALYTIC_INVALID_BRANCH_NAME, name);
                            }
                        };
                        // Runs once per cached copy, after the initializer has finished rewiring
                        // the branches.
                        dir.postProcess();
                    }
                    return dir;
                }

                // Wraps the caller's tracker. The overrides record outcomes in the shared arrays,
                // which the loop reads after runExecutionPlan returns.
                final ExecutionMonitorBase monitor = new ExecutionMonitorBase(runnerData.getTracker()) {
                    // The flag stops the loop after this pass and suppresses the final completion
                    // notification.
                    public void onCancel() {
                        cancelled[0] = true;
                        super.onCancel();
                    }

                    // Records the cause without calling super, and the loop rethrows it. The error
                    // is also propagated when the tracker derives from ExecutionTrackerBase.
                    public void onError(LocException cause) {
                        error[0] = cause;
                        if (runnerData.getTracker() instanceof ExecutionTrackerBase) {
                            ((ExecutionTrackerBase) runnerData.getTracker()).propagateError(cause);
                        }
                    }

                    // Merges the director result infos and processes them with the post
                    // execution's writer, or with the injected default when it has none. The
                    // outcome is stored both as the run's latest results and under this pass's
                    // index. Each successful pass overwrites finalResults, so completion carries
                    // the last pass's outcome.
                    public void onSuccess(ExecutionResults r) {
                        finalResults[0] = new DirectorResultsHandler(dc, runnerData.getExecutionInfo(),
                                runnerData.getTracker()).processResults(merge(r), getWriteComponent(runnerData.executionInfo,
                                dc.getPostExecution()));
                        //set the iteration results here
                        runnerState.putIterationResults(iterationNum(), finalResults[0] );
                        // Publishes the runner state and the director itself to the tracker after
                        // every successful pass. This happens only for resumable directors when
                        // resumable state is allowed. With an empty resume path the names are
                        // "director-runner" and "director".
                        if (director instanceof ResumableDirector){
                            if (runnerData.isResumableState()){
                                Path rsp = runnerData.getResumeStatePath();
                                String resumeName =  (rsp.size() > 0) ? rsp.appendPart(RESUME_NAME).asString() : RESUME_NAME;
                                String directorResumeName = (rsp.size() > 0) ? rsp.appendPart("director").asString() : "director";
                                runnerData.getTracker().notifyResumeState(resumeName, runnerState);
                                runnerData.getTracker().notifyResumeState(directorResumeName, (ResumableDirector)director);
                            }
                        }
                    }
                    
                    // Scales pass-local progress to the whole run as (pass index + pass percent) /
                    // maxIterations. For example, pass 1 at 0.5 out of 4 passes reports (1 + 0.5)
                    // / 4 = 0.375. A hint of zero or less always reports 1.
                    @Override
                    public void onProgress(final ExecutionProgress progress) {
                        super.onProgress(new ExecutionProgress() {
                            
                            @Override
                            public float getPercent() {
                                return (maxIterations <= 0) ? 1 : (finalCount + progress.getPercent()) / maxIterations;
                            }
                        });
                    }
                };

                public ExecutionMonitorBase monitor() {
                    return monitor;
                }

                public int iterationNum() {
                    return finalCount;
                }
            });

            // Only the error recorded during this pass's dispatch is seen here. It aborts the loop
            // before the counter is incremented.
            if (error[0] != null) {
                throw error[0];
            }
            //increment the iteration count
            runnerState.incrementIterationCount();
            
        } while (cancelled[0] == false && !done(director));
        // Reached only when no error was thrown and the run was not cancelled. The data model
        // comes from the last pass's results, falling back to the director code's output model. A
        // null model is simply not notified.
        if (cancelled[0] == false) {             
            DataModel dm = extractDataModelFromResults(dc, runnerData.getExecutionInfo(), finalResults[0]);
            final ExecutionTracker tracker = runnerData.getTracker();
            if (dm != null) {
                tracker.notifyDataModel(dm);
            }
            tracker.notifyCompleted(finalResults[0]);
        }
    }

    /**
     * merge the director result infos into one object.
     */
    static DirectorResultsLocInfo merge(ExecutionResults result) {
        // Folds every DirectorResultsLocInfo into one by pairwise construction. Each non-null
        // AFResultsAware result is added to the chain as well. With no matching entries it returns
        // an info wrapping an empty results array, so the result is never null.
        DirectorResultsLocInfo found = null;
        for (LocInfo r : result) {
            if (r instanceof DirectorResultsLocInfo) {
                if (found == null) {
                    found = (DirectorResultsLocInfo) r;
                } else {
                    found = new DirectorResultsLocInfo(found, (DirectorResultsLocInfo) r);
                }
            }
            if (r instanceof AFResultsAware) {
                DirectorExecutionResults.Result res = ((AFResultsAware) r).getResult();
                if (res != null)
                    found = new DirectorResultsLocInfo(found, res);
            }
        }
        return found != null ? found
                : new DirectorResultsLocInfo(new DirectorExecutionResults(new DirectorExecutionResults.Result[0]));
    }

    /**
     * Extract the DataModel returned by the ExecutionPlan
     */
    static DataModel extractDataModelFromResults(DirectorCode dc, ExecutionInfo executionInfo, ExecutionResults computed) {
        // The file system service reads the data model XML named by the result entries.
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        // The first DataModelFileLocInfo that reads and parses wins. A relative path is resolved
        // against the context path. A failing file is logged and the next one is tried.
        for (LocInfo rh : computed) {
            if (rh instanceof DataModelFileLocInfo) {
                Path dm = ((DataModelFileLocInfo) rh).getPath();
                dm = dm.isAbsolute() ? dm : executionInfo.getContextPath().concat(dm);
                try {
                    DataModel d = new DataModel();
                    // Any exception from reading or parsing only logs a warning and moves on to
                    // the next entry.
                    d.fromXMLString(com.qualara.utilities.io.IOUtils.stringify(fs.readFile(dm)));
                    return d;
                } catch (Exception e) {
                    if (log.isEnabledFor(Level.WARN))
                        log.warn("Cannot read data model from : " + dm);
                }
            }
        }
        // Falls back to the director code's output data model when no result entry yields one. run
        // skips a null model, while handleIterationDataPointer treats null as an error.
        return dc.getOutputDataModel();
    }

    private static int maxIterations(ExecutionDirector director) {
        return isIterative(director) ? ((IterativeExecutionDirector) director).getNumIterationsHint() : 1;
    }

    /**
     * Non-iterative directors finish after one pass. Iterative ones decide via finished(), which
     * is checked after each pass.
     */
    private static boolean done(ExecutionDirector director) {
        return isIterative(director) ? ((IterativeExecutionDirector) director).finished() : true;
    }

    /**
     * Calling directorCode() here triggers the lazy rewiring for this pass. Plan types are tested
     * in order: delegate, then parallel. Anything else goes to the caller's callback, which
     * receives the whole Iteration.
     */
    private static void runExecutionPlan(RunnerData runnerData, Iteration it) {
        ExecutionPlan p = it.directorCode().getExecutionPlan();
        if (p instanceof DelegateExecutionPlan) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Run execution plan as delegate plan " + p);
            }
            runDelegate(runnerData, it);
        } else if (p instanceof ParallelExecutionPlan) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Run execution plan as parrallel plan " + p);
            }
            runParallelPlan(runnerData, it);
        } else {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Run execution plan via callback " + p);
            }
            runnerData.getCallback().apply(it);
        }
    }

    /**
     * Flattens nested parallel plans, and ParallelPlanPrep builds one Iteration per leaf plan.
     * Each leaf runs as a separate director run on the shared thread pool, then this thread blocks
     * on the latch. The combined outcome goes to the outer iteration's monitor, with cancel taking
     * precedence over error, and error over success.
     */
    private static void runParallelPlan(final RunnerData runnerData, final Iteration it) {
        final DirectorCode dc = it.directorCode();
        final ParallelExecutionPlan par = (ParallelExecutionPlan) dc.getExecutionPlan();
        final ParallelPlanPrep prep = new ParallelPlanPrep();
        final Collection<ExecutionPlan> parallelPlans = flat(par);
        int size = parallelPlans.size();
        if (log.isEnabledFor(Level.INFO))
            log.info("Parallel plan size " + size);
        // One count per leaf plan, counted down in the notification passed to prep.build. For
        // example, [A, parallel[B, C]] flattens to three leaves and a latch of 3.
        final CountDownLatch latch = new CountDownLatch(size);

        Collection<Iteration> built = prep.build(parallelPlans, it, new Function1Unit<Tuple2<ExecutionPlan, Integer>>() {

            public void apply(Tuple2<ExecutionPlan, Integer> tpl) {
                latch.countDown();
                if (log.isEnabledFor(Level.INFO))
                    log.info("Parallel plan item " + tpl._1() + " finished for execution plan " + tpl._2()
                            + ". Notification received. Remained: " + latch.getCount());
            }
        }, runnerData.getTracker());
        
        // Gives each leaf its own resume path part: parallel-0, parallel-1, and so on.
        int iterationIndex = 0;

        for (final Iteration i : built) {            
            // Computed before the increment, so the first leaf gets "parallel-0".
            final Path resumePath = runnerData.getResumeStatePath().appendPart("parallel-" + iterationIndex);
            iterationIndex++;
            AnalyticThreadPool.get().submit(new Function0Unit() {

                public void apply() {
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Run a new iteration from parallel plan. It num: : " + i.iterationNum()
                                + " from max iterations : " + i.getNumIterations());
                    }
                    try {
                        // Each leaf runs its own director loop with a tracker wrapping the leaf's
                        // monitor. Resumable state is off, so leaves never restore or publish it.
                        // A LocException goes straight to the leaf monitor's onError. A
                        // RuntimeException is first wrapped as ANALYTIC_EXECUTION_FAILED.
                        DirectorRunner.run(new RunnerData.Builder().setCallback(runnerData.getCallback())
                                .setDirectorCode(i.directorCode()).setExecutionInfo(runnerData.getExecutionInfo())
                                .setTracker(new ExecutionTrackerBase(i.monitor())).setResumeStatePath(resumePath).setIsResumableState(false)
                                .build());
                    } catch (LocException e) {
                        if (log.isEnabledFor(Level.ERROR)) {
                            log.error("LocException on running iteration " + i.iterationNum(), e);
                        }
                        i.monitor().onError(e);
                    } catch (RuntimeException e) {
                        if (log.isEnabledFor(Level.ERROR)) {
                            log.error("RuntimeException on running iteration " + i.iterationNum(), e);
                        }
                        i.monitor().onError(new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e));
                    } finally {
                        if (log.isEnabledFor(Level.INFO)) {
                            log.info("Exit apply iteration from parralel plan. It num: : " + i.iterationNum()
                                    + " from max iterations : " + i.getNumIterations() + " Remained: "
                                    + latch.getCount());
                        }
                    }
                }
            });
        }
        // Blocks the calling thread until every leaf's notification has arrived, then reports the
        // outcome.
        await(latch);
        if (prep.isCanceled())
            it.monitor().onCancel();
        else if (prep.isError())
            it.monitor().onError(prep.error());
        else
            it.monitor().onSuccess(prep.results());
    }

    /**
     * Looks up the target director by module and director id from the engine environment's
     * provider. If the lookup fails, ANALYTIC_EXECUTION_FAILED is reported on the monitor with
     * "moduleId/directorId".
     */
    private static void runDelegate(final RunnerData runnerData, Iteration it) {
        final DirectorCode directorCode = it.directorCode();
        DelegateExecutionPlan delegate = (DelegateExecutionPlan) directorCode.getExecutionPlan();
        String moduleId = delegate.getModuleId();
        String directorId = delegate.getDirectorId();
        ExecutionDirector director = ServiceRegistrar.get().getService(AnalyticEngine.class).getEnvironment()
                .getDirectorProvider().getDirector(moduleId, directorId);
        final Path resumePath;
        if (director != null) {
            final DirectorCode delegateCode = new DirectorCode(directorCode, director);
            // The delegate's state lives under one extra path part. For example, module "m" and
            // entity "e" give "m_e".
            resumePath = runnerData.getResumeStatePath().appendPart(delegateCode.getModuleId() + "_" + delegateCode.getEntityId());
            // Unlike initDirector, this passes the delegate plan's own input containers and
            // parameters straight through. No container channel is opened.
            delegateCode.initDirector(new Function1<ExecutionDirector, Boolean>() {
                public Boolean apply(ExecutionDirector dir) {
                    DirectorInitializer.InitData init =
                            new DirectorInitializer.InitData.Builder().setDataModel(delegateCode.getInputDataModel())
                                    .setInputContainers(delegate.getInputContainers())
                                    .setParameters(delegate.getParameters()).setExecutionInfo(runnerData.getExecutionInfo())
                                    .setDirectorCode(delegateCode).setTracker(runnerData.getTracker())
                                    .setListener(new MessageListener() {

                                        public void onMessage(String moduleId, String entityId, Message message) {
                                            runnerData.getTracker().notifyMessage(message.getLocMsg());
                                        }
                                    }).setResumeStatePath(resumePath).build();
                    DirectorInitializer.initialize(init);
                    return true;
                }
            });
            // The nested run reports through a tracker wrapping this iteration's monitor, and
            // isResumableState keeps its default of true.
            run(new RunnerData.Builder().setDirectorCode(delegateCode).setExecutionInfo(runnerData.getExecutionInfo())
                    .setCallback(runnerData.getCallback()).setTracker(new ExecutionTrackerBase(it.monitor()))
                    .setResumeStatePath(resumePath)
                    .build());
        } else {
            it.monitor().onError(new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, moduleId + "/" + directorId));
        }
    }

    /**
     * Depth-first, order-preserving flattening. Any non-parallel plan, including a delegate, is
     * kept as a leaf.
     */
    private static Collection<ExecutionPlan> flat(ParallelExecutionPlan p) {
        final List<ExecutionPlan> l = new ArrayList<ExecutionPlan>();
        for (ExecutionPlan e : p.plans()) {
            if (e instanceof ParallelExecutionPlan) {
                l.addAll(flat((ParallelExecutionPlan) e));
            } else
                l.add(e);
        }
        return l;
    }

    /**
     * Returns the first OutputDataComponent among the post execution's members. Otherwise it
     * builds a default writer that writes data to "data." plus the builder's extension, and the
     * model to "data.xml", both in this execution's temp location.
     */
    static OutputDataComponent getWriteComponent(final ExecutionInfo executionInfo, LocalExecution le) {
        for (Code c : le.getMembers()) {
            if (c instanceof OutputDataComponent)
                return (OutputDataComponent) c;
        }

        // no writer present: inject a default one writing data and data model to a temp location
        final ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder();
        final Path dataLoc = OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(),
                executionInfo.getExecutionId()).appendPart("data." + rwbuilder.getExtension());
        final Path dataModelLoc = OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(),
                executionInfo.getExecutionId()).appendPart("data.xml");
                     
        // The writer class is chosen by the builder's MIME type. The Hadoop sequence file type
        // selects the sequence writer, and every other type selects the other writer.
        String writerClass = rwbuilder.getMimeType().equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType()) ?
                "com.qualara.ae.seqwriter.SeqWriter" : "com.qualara.ae.asbfwriter.AsbfWriter";
            final Parameters parameters = OrchestratorUtils.buildDefaultWriterParameters(writerClass, 
                        Parameter.makeStringParam("dataDestination", dataLoc.asUri()), 
                        Parameter.makeStringParam("dataModelDestination", dataModelLoc.asUri()));
            return new OutputDataComponent(new StreamComponent.Builder().setId("injected-write").setModuleId("datawrite")
                .setComponentId("datawrite").setParameters(parameters).build()) {
                { //initializer code block
                    // Registers the temp data file as an output location and the model file as the
                    // data model location.
                    outputLocations.add(new FileLocInfo(dataLoc));
                    super.dataModelLocation = new FileLocInfo(dataModelLoc);
                }
            };
    }

    /**
     * Sets the interrupt flag again before turning the interruption into
     * ANALYTIC_EXECUTION_FAILED, so code further up still sees the thread as interrupted.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
        }
    }

    /**
     * Initializes a director code only once. The init function opens a container channel over the
     * code's input containers for the executing user and locale. It forwards director messages to
     * the tracker and passes the resume path on.
     */
    private static void initDirector(final RunnerData r) {
        final DirectorCode dc = r.getDirectorCode();
        if (!dc.isDirectorInitialized()) {
            dc.initDirector(new Function1<ExecutionDirector, Boolean>() {
                public Boolean apply(ExecutionDirector dir) {
                    ContainerReader service = ServiceRegistrar.get().getService(ContainerReader.class);
                    ExecutionInfo executionInfo = r.getExecutionInfo();
                    ContainerChannel cc = service.makeContainerChannel(executionInfo.getUser(), executionInfo.getLocale(),
                            dc.getInputContainers());
                    DirectorInitializer.InitData init =
                            new DirectorInitializer.InitData.Builder().setDataModel(dc.getInputDataModel())
                                    .setInputContainers(cc).setParameters(dc.getParameters()).setExecutionInfo(executionInfo)
                                    .setDirectorCode(dc).setTracker(r.getTracker()).setListener(new MessageListener() {

                                        public void onMessage(String moduleId, String entityId, Message message) {
                                            r.getTracker().notifyMessage(message.getLocMsg());
                                        }
                                    }).setResumeStatePath(r.getResumeStatePath()).build();
                    DirectorInitializer.initialize(init);
                    return true;
                }
            });
        }
    }

    /**
     * Director runner data
     */
    public static class RunnerData {
        private DirectorCode dc;
        /**
         * Package-private, unlike the other fields, because onSuccess reads it directly.
         */
        ExecutionInfo executionInfo;
        private ExecutionTracker tracker;
        private Function1Unit<Iteration> f;
        /**
         * Defaults to an empty path, so resume names fall back to the bare names.
         */
        private Path resumeStatePath = new Path();
        /**
         * Defaults to true. Parallel leaf runs set it to false.
         */
        private boolean isResumableState = true;
        
        private RunnerData(){}
        
        /**
         * build copies the fields into a new object, so later setter calls on the same Builder do
         * not change a RunnerData already built.
         */
        private RunnerData(RunnerData data){
            this.dc = data.dc;
            this.executionInfo = data.executionInfo;
            this.tracker = data.tracker;
            this.f = data.f;
            this.resumeStatePath = data.resumeStatePath;
            this.isResumableState = data.isResumableState;            
        }
        
        
        public DirectorCode getDirectorCode() {
            return dc;
        }

        public ExecutionInfo getExecutionInfo() {
            return executionInfo;
        }

        public ExecutionTracker getTracker() {
            return tracker;
        }

        public Function1Unit<Iteration> getCallback() {
            return f;
        }
        
        public Path getResumeStatePath(){
            return resumeStatePath;
        }
        
        public boolean isResumableState(){
            return isResumableState;
        }

        public static class Builder {
            
            /**
             * Mutable draft that each setter changes in place and returns for chaining.
             */
            RunnerData data = new RunnerData();

            public Builder setDirectorCode(DirectorCode dc) {
                data.dc = dc;
                return this;
            }

            public Builder setExecutionInfo(ExecutionInfo info) {
                data.executionInfo = info;
                return this;
            }

            public Builder setTracker(ExecutionTracker tracker) {
                data.tracker = tracker;
                return this;
            }

            public Builder setCallback(Function1Unit<Iteration> f) {
                data.f = f;
                return this;
            }
            
            public Builder setResumeStatePath(Path path){
                data.resumeStatePath = path;
                return this;
            }
            
            public Builder setIsResumableState(boolean resumable){
                data.isResumableState = resumable;
                return this;
            }

            public RunnerData build() {
                return new RunnerData(data);
            }

        }
    }

    /**
     * A single iteration with a specific directorCode and monitor that gets notified on execution events,
     * also called Execution Plan.
     */
    public static interface Iteration {
        /**
         * Hint of the total number of passes, used in logging and progress. It is not a bound.
         */
        int getNumIterations();

        /**
         * This pass's index: 0 for the first pass of a fresh run, or higher when state was
         * restored.
         */
        int iterationNum();

        /**
         * Director code for this pass, which may be built on first call and then reused.
         */
        DirectorCode directorCode();

        /**
         * Receives this pass's cancel, error, success and progress events.
         */
        ExecutionMonitorBase monitor();
    }
}
