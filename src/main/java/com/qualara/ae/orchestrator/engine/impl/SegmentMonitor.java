/*
 * Turns the per-segment events of one stream run, driven by a StreamEngineRunner, into runner
 * state and overall progress. Each successful segment raises runner.segmentCount. Intermediate
 * segments leave a reader, data model and input paths on the runner for the next plan node and
 * save orchestration resume state. The last segment reports the combined results to the outer
 * tracker, cleans temporary data and releases resume state. Errors and cancellation also clean up,
 * and the done flag makes later events do nothing once the run has ended.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.notification.Notification;
import com.qualara.ae.notification.NotificationInfo;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;

class SegmentMonitor extends ExecutionMonitorBase {

    /**
     * Once set, cleanup, onSuccess and onProgress all ignore further calls.
     */
    boolean done = false;
    /**
     * Best overall progress seen by this monitor. It starts below zero, so the first clamped
     * report (at least 0) is always accepted.
     */
    float percent = -1f;
    /**
     * Filled by onTempPath. Because it is a set, a path reported twice is deleted once.
     */
    Set<String> tempPaths = new HashSet<>();
    final int totalSegments;
    final ExecutionTracker tracker;
    final StreamEngineRunner runner;

    SegmentMonitor(StreamEngineRunner runner, ExecutionTracker parentTracker, int totalSegments, ExecutionTracker tracker) {
        super(parentTracker);

        this.runner = runner;
        this.totalSegments = totalSegments;
        this.tracker = tracker;
    }

    /**
     * Paths under this execution's director temp container or temp files path, or under the
     * analytic framework temp path, are removed as local folders by a plain string prefix test.
     * Every other path is deleted through the file system provider acting as the execution's user.
     * A failure on one path does not stop the loop: it is collected, and all failures are logged
     * together as one warning.
     */
    final void deleteTemps() {
        List<String> failed = new ArrayList<>();
        PathService ps = (PathService) ServiceRegistrar.get().getService(PathService.class);
        Path localContainerPath = ps.getDirectorTempContainerPath(runner.executionInfo.getExecutionId());
        Path localDataPath = ps.getDirectorTempFilesPath(runner.executionInfo.getExecutionId());
        String localComponentsTemp = ps.getAnalyticFrameworkTempPath().asString();
        FileSystemProvider fs = ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(runner.executionInfo.getUser());
        for (String path : tempPaths)
            try {
                // check if these folders are related to local container/data/temp
                // if yes then we can delete them as local calls
                if (path.startsWith(localContainerPath.asString()) || path.startsWith(localDataPath.asString()) || path.startsWith(localComponentsTemp)) { // local
                    // deleteFolder returning false means part of the folder is left, so the path
                    // counts as failed.
                    if (!FileUtils.deleteFolder(new File(path))) // not deleted entirety
                        failed.add(path);
                } else
                    fs.delete(new Path(path));
            } catch (Exception e) {
                failed.add(path);
            }
        if (!failed.isEmpty() && StreamEngineRunner.log.isEnabledFor(Level.WARN))
            StreamEngineRunner.log.warn("Failed to delete temp paths " + failed);
    }

    @Override
    public void onError(LocException e) {
        // Cleanup must run before done is set, because cleanup does nothing once done is true.
        cleanup();
        super.onError(e);
        done = true;
    }

    @Override
    public void onCancel() {
        cleanup();
        super.onCancel();
        done = true;
    }

    private void cleanup() {
        // Skipped when the run is already done, so temp data is removed once, and skipped when
        // debug logging is on, so temp data then stays on disk. With a notification producer the
        // deletion is sent as a notification; without one, the collected temp paths are deleted
        // here directly.
        if (!done && !StreamEngineRunner.log.isDebugEnabled()) {
            NotificationProducer notifService = (NotificationProducer) ServiceRegistrar.get().getService(NotificationProducer.class);
            if (notifService != null)
                notifService.notify(new Notification() {

                    private static final long serialVersionUID = 1L;
                    private String executionId;
                    {
                        executionId = runner.executionInfo.getExecutionId();
                    }

                    @Override
                    public void execute(NotificationInfo info) {
                        // Rebuilds this execution's temp location under the repository path
                        // supplied by the notification info and deletes that whole folder.
                        Path localTempPath = OrchestratorUtils.makeFullTempLocation(info.getRepositoryPath(), executionId);
                        File file = new File(localTempPath.asString());
                        FileUtils.deleteFolder(file);
                    }
                });
            else
                deleteTemps();
        }
    }

    @Override
    public void onSuccess(ExecutionResults results) {
        if (StreamEngineRunner.log.isEnabledFor(Level.DEBUG))
            StreamEngineRunner.log.debug("Done execution segment " + runner.segmentCount);
        // Example with totalSegments 3: the first two successes raise segmentCount to 1 and 2 and
        // take the intermediate path. The third raises it to 3 and finishes the run. A success
        // arriving after done is ignored.
        if (!done) {
            runner.segmentCount++;
            if (runner.segmentCount == totalSegments) {
                resolveLastResults(tracker, results);
            } else {
                resolveResults(results);
                // Saved after each intermediate segment with the raised segmentCount, so a resumed
                // run skips the nodes already finished.
                ResumeService resumeService = (ResumeService) ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
                if (resumeService != null)
                    resumeService.getResumeStore().storeOrchestrationState(runner.executionInfo, runner);
            }
        }
    }

    /**
     * The completed results combine this segment's results with the container locations gathered
     * from earlier segments and pass through exposeRecordChannels. Only then are temps cleaned,
     * done set and the stored resume state released.
     */
    private void resolveLastResults(ExecutionTracker tracker, ExecutionResults results) {
        tracker.notifyDataModel(runner.nextDataModel);
        runner.postActions.runAllPostActions(results);
        tracker.notifyCompleted(runner.exposeRecordChannels(ExecutionResults.combine(results, new ExecutionResults(runner.containersLocations))));
        cleanup(); // inform notification service to clean up temp
        done = true;

        removeResumeState();
    }

    /**
     * Data model file locations are dropped, container locations are kept on the runner for the
     * final results, and other file locations are tagged with the current stream name as branch
     * and the execution's user. Type checks run in order, so a location matching an earlier check
     * never reaches a later one.
     */
    private void resolveResults(ExecutionResults results) {
        List<FileLocInfo> dataLocations = new ArrayList<>();
        for (LocInfo l : results)
            if (l instanceof DataModelFileLocInfo)
                continue;
            else if (l instanceof ContainerFileLocInfo)
                runner.containersLocations.add((ContainerFileLocInfo) l);
            else if (l instanceof FileLocInfo)
                dataLocations.add(((FileLocInfo) l).withBranch(runner.currentStreamName).withUser(runner.executionInfo.getUser()));

        // determine if we have to create a reader for next execution or we need to save a branch reader in case we need it later
        if (!dataLocations.isEmpty()) { // we need to inject a reader 
            // A pushback's own output never replaces the input paths kept for the next pushback.
            if (runner.currentExecution != StreamEngineRunner.ExecutionType.PUSHBACK)
                runner.nextTransformInputPath = dataLocations;

            InputDataComponent reader = ((ReadWriteInjector) ServiceRegistrar.get().getService(ReadWriteInjector.class)).getBuilder().buildReader(runner.executionInfo.getContextPath(), getResultDataModel(), dataLocations);
            // A referenced, named segment stores its reader under its stream name for later
            // CodeRef lookups in runExecution. Otherwise the reader is prepended to the next
            // execution. With no data locations, the previous reader and paths stay as they were.
            if (runner.currentIsReferenced && runner.currentStreamName != null)
                runner.streamRefs.put(runner.currentStreamName, reader);
            else
                runner.injectReader = reader;
        }

    }

    private void removeResumeState() {
        ResumeService resumeService = (ResumeService) ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
        if (resumeService != null)
            resumeService.getResumeStore().release(runner.executionInfo);
    }

    /**
     * Gives null for a referenced segment that has no stream name.
     */
    private DataModel getResultDataModel() {
        // if not referenced or a stream-ref, work as usual
        if (!runner.currentIsReferenced)
            return runner.nextDataModel;
        else if (runner.currentStreamName != null)
            // dm was cached by onDataModel
           return runner.dmRefs.get(runner.currentStreamName);
    
        // this should not happen if we have proper stream refs validation
        return null;
    }

    @Override
    public void onDataModel(DataModel dataModel) {
        // Referenced, named segments keep their model in dmRefs, so the main chain's nextDataModel
        // is left unchanged.
        if (!runner.currentIsReferenced)
            runner.nextDataModel = dataModel;
        else if (runner.currentStreamName != null)
            runner.dmRefs.put(runner.currentStreamName, dataModel);
    }

    @Override
    public void onProgress(ExecutionProgress progress) {  // for getting normalized percent
        // The read and update of percent and runner.toalProgress happen under one lock, so
        // concurrent calls cannot interleave them.
        synchronized (this) {
            if (!done) {
                float currentPercent = progress.getPercent();

                if ((currentPercent > 1 || currentPercent < 0) && StreamEngineRunner.log.isEnabledFor(Level.WARN))
                    StreamEngineRunner.log.warn("Current component reports progress of : " + currentPercent);

                // bounds progress 0 to 1
                currentPercent = currentPercent > 1 ? 1 : currentPercent;
                // Overall progress is (segmentCount + currentPercent) / totalSegments. With 4
                // segments, 2 done and the current one at 0.5, that gives 2.5 / 4 = 0.625. A
                // one-segment run instead uses (segmentCount + currentPercent) * 0.3, so 0.5
                // becomes 0.15.
                currentPercent = currentPercent < 0 ? 0 : currentPercent;

                // compute total progress based on number of segments and current progress
                final float prog = (totalSegments == 1) ? (runner.segmentCount + currentPercent) * 0.3f
                        : (runner.segmentCount + currentPercent) / totalSegments;

                if (percent < prog) {
                    percent = prog;
                    if (StreamEngineRunner.log.isEnabledFor(Level.DEBUG))
                        StreamEngineRunner.log.debug("total percent " + prog + " | " + runner.segmentCount + " | " + totalSegments);

                    // runner.toalProgress holds the last value passed to the outer tracker. A
                    // smaller value is logged as a warning and not reported.
                    if (prog >= runner.toalProgress) {
                        runner.toalProgress = prog;
                        tracker.notifyProgress(new ExecutionProgress() {

                            @Override
                            public float getPercent() {
                                return prog;
                            }
                        });
                    } else if (StreamEngineRunner.log.isEnabledFor(Level.WARN))
                        StreamEngineRunner.log.warn("Abnormal progress decrese from " + runner.toalProgress + " to " + prog);

                }
            }
        }

    }

    @Override
    public void onResumeState(final String name, final ResumeWritable state) {
        // runExecution's resume function later loads this state back by the same name. Nothing is
        // stored when no ResumeService is registered.
        ResumeService resumeService = (ResumeService) ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
        if (resumeService != null) {
            resumeService.getResumeStore().storeExecutionShellState(name, runner.executionInfo, state);
            if (StreamEngineRunner.log.isEnabledFor(Level.DEBUG))
                StreamEngineRunner.log.debug("Execution ID " + runner.executionInfo.getExecutionId() + " Wrote shell resume state:  " + name);
        }
    }

    @Override
    public void onTempPath(String path) {
        if (StreamEngineRunner.log.isEnabledFor(Level.DEBUG))
            StreamEngineRunner.log.debug("Adding temp path " + path);
        // Deleted by deleteTemps during cleanup only when no notification producer is available.
        tempPaths.add(path);
    }

}
