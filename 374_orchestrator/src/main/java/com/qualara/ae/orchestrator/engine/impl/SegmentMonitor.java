/*
 * Tracks a multi-segment stream execution for its StreamEngineRunner owner and reports combined
 * state to the outer tracker. Each successful segment advances owner.nextSegment. Results from an
 * intermediate segment become readers and container results for later segments, and the
 * orchestration state is stored for resume. The last segment's results are merged with the
 * container results gathered so far and reported as completion. Temp paths reported along the way
 * are deleted on completion, error or cancel. The done flag then turns later success and progress
 * callbacks into no-ops.
 */
package com.qualara.ae.orchestrator.engine.impl;

import static com.qualara.ae.orchestrator.engine.impl.StreamEngineRunner.log;

import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.resume.ResumeService;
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

/**
 * Monitors the execution segments, aggregates their results, reports progress
 * and cleans up temp paths when the execution ends.
 */
class SegmentMonitor extends ExecutionMonitorBase {

    /**
     * Set once the execution completes, fails or is cancelled. Cleanup only runs while this is
     * false, so it must be set after cleanup, never before.
     */
    boolean done = false;
    /**
     * Highest overall fraction this monitor has computed. It starts at -1, so the first progress
     * value, which is clamped to at least 0, always passes the increase check.
     */
    float percent = -1;
    /**
     * A set, so a path reported twice is deleted only once.
     */
    Set<String> tempPaths = new HashSet<String>();
    final int totalSegments;
    final ExecutionTracker tracker;
    final StreamEngineRunner owner;
    
    SegmentMonitor( StreamEngineRunner owner,
                    ExecutionTracker superTracker, int totalSegments, ExecutionTracker tracker ) {
        super(superTracker);
        this.owner = owner;
        this.totalSegments = totalSegments;
        this.tracker = tracker;
    }

    /**
     * Each path is deleted where it lives. Paths under the director's temp container or temp files
     * directory, or under the analytic framework temp path, are removed from local disk. Any other
     * path goes through the file system provider acting as the execution's user. Failures,
     * including exceptions, are collected per path, so one bad path does not stop the rest, and
     * all are reported in a single warning.
     */
    final void deleteTemps() {
        List<String> failed = new ArrayList<String>();

        PathService ps = ServiceRegistrar.get().getService( PathService.class );
        Path localContainerPath = ps.getDirectorTempContainerPath(owner.executionInfo.getExecutionId());
        Path localDataPath = ps.getDirectorTempFilesPath(owner.executionInfo.getExecutionId());

        String localComponentsTemp = ps.getAnalyticFrameworkTempPath().asString();
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(owner.executionInfo.getUser());
        for( String path : tempPaths ) {
            try {
                if (path.startsWith(localContainerPath.asString()) ||
                        path.startsWith(localDataPath.asString()) ||
                        path.startsWith(localComponentsTemp)) {
                    if (!FileUtils.deleteFolder(new File(path))) {
                        failed.add(path);
                    } else if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("Delete temp path: " + path);
                    }
                } else {
                    fs.delete(new Path(path));
                    if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("Delete temp path: " + path);
                    }
                }
            } catch( Exception e ) {
                failed.add(path);
            }
        }

        if( !failed.isEmpty() && log.isEnabledFor(Level.WARN) ) {
            log.warn( "Failed to delete temp paths " + failed );
        }
    }

    @Override
    public void onError( LocException cause ) {
        // Cleanup runs before done is set because cleanup does nothing once done is true.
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

    private void cleanup(){
        // Nothing is deleted when done is already true, which prevents a second cleanup after
        // completion. Nothing is deleted when debug logging is enabled either, which leaves the
        // temp files in place for inspection.
        if( !done && !log.isDebugEnabled() ) {
            NotificationProducer notifService = ServiceRegistrar.get().getService(NotificationProducer.class);
            if( notifService != null ) {
                // When a notification producer is registered, the work is handed to it as a task
                // instead of running inline. The task deletes the execution's local temp base
                // directory and then the collected temp paths.
                notifService.notify( new Runnable() {
                    @Override
                    public void run() {
                        final PathService ps = ServiceRegistrar.get().getService( PathService.class );
                        String localPath = ps.getDirectorTempBaseDirPath(owner.executionInfo.getExecutionId());
                        File dir = new File(localPath);
                        if(!FileUtils.deleteFolder(dir))
                        {
                            log.warn("Failed to delete local temp folder " + localPath);
                        }
                        else{
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Delete temp local path: " + localPath);
                            }
                        }
                        SegmentMonitor.this.deleteTemps();
                    }
                });
            } else {
                deleteTemps();
            }
        }
    }

    @Override
    public void onSuccess( ExecutionResults results ) {
        if( log.isEnabledFor(Level.DEBUG) ) {
            log.debug("Done execution segment " + owner.nextSegment);
        }

        if( !done ) {
            // The counter is zero-based and incremented after each success. With totalSegments 3,
            // the first two successes go through resolveResults, and the third makes the counter 3
            // and takes the final branch.
            owner.nextSegment++;
            if ( owner.nextSegment == totalSegments ) {
                resolveLastResults(tracker, results);
            } else {
                resolveResults(results);
                // Resume state is stored only when a resume service is registered, and only
                // between segments. The final branch releases it instead.
                ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
                if (resumeService != null){
                    resumeService.getResumeStore().storeOrchestrationState(owner.executionInfo, owner);
                }
            }

        }
    }

    /**
     * The data model is reported first, then post actions run on this segment's results.
     * Completion is then reported with this segment's results combined with every container result
     * gathered earlier. Cleanup must come before setting done, and the resume state is released
     * last.
     */
    private void resolveLastResults( ExecutionTracker tracker, ExecutionResults results ) {
        tracker.notifyDataModel( owner.resultDataModel );
        owner.postActions.runAllPostActions( results ); //call post actions with our results
        tracker.notifyCompleted( owner.exposeRecordChannels(
            ExecutionResults.combine( 
                results, new ExecutionResults( owner.containerResults ) ) ) );
        cleanup();
        done = true;
        removeResumeState();
    }

    /**
     * Data model files are skipped because the model arrives through onDataModel. Container files
     * accumulate on the owner for the final result. Other file locations are tagged with the
     * active branch and the execution's user, then built into a reader for the following segment.
     */
    private void resolveResults( ExecutionResults results ) {
        List<FileLocInfo> dataLocations = new ArrayList<FileLocInfo>();
        for( LocInfo l : results ) {
            if( l instanceof DataModelFileLocInfo) {      ///skip this as we deal with it via tracker.notifyDataModel
                continue;
            }
            else if( l instanceof ContainerFileLocInfo ) {
                //add outputs appropriately
                owner.containerResults.add( (ContainerFileLocInfo) l );
            }
            else if(l instanceof FileLocInfo) {
                dataLocations.add( ((FileLocInfo)l).withBranch( owner.activeBranch ).withUser(owner.executionInfo.getUser()) );
            }
        }

        //data locations
        if( !dataLocations.isEmpty() ) {
            // For a PUSHBACK execution the owner's input data locations are left unchanged, but
            // the reader below is still built.
            if( owner.executionType != StreamEngineRunner.ExecutionType.PUSHBACK ) {
                owner.inputDataLocations = dataLocations;
            }

            InputDataComponent reader = ServiceRegistrar.get().getService( ReadWriteInjector.class ).getBuilder().buildReader(
                            owner.executionInfo.getContextPath(),  getResultDataModel(), dataLocations );

            // With separate input and result models and an active branch, the reader is kept per
            // branch. Otherwise it replaces the single no-branch reader.
            if( owner.differentInputAndResultDataModel && owner.activeBranch != null )
                owner.resultReaders.put( owner.activeBranch, reader );
            else
                owner.lastNoBranchResultReader = reader;
        }
    }

    private void removeResumeState() {
        ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
        if (resumeService != null) {
            resumeService.getResumeStore().release(owner.executionInfo);
        }
    }


    /**
     * Mirrors onDataModel: it returns the shared result model, or the active branch's model when
     * the models differ. With differing models and no active branch it returns null.
     */
    private DataModel getResultDataModel(){
        if( !owner.differentInputAndResultDataModel ){
            return owner.resultDataModel;
        }
        else {
            if( owner.activeBranch != null ) {
                return owner.branchDataModels.get( owner.activeBranch );
            }
        }
        return null;
    }

    @Override
    public void onDataModel( DataModel dataModel ) {
        // When the models differ and no branch is active, the reported model is dropped.
        if( !owner.differentInputAndResultDataModel ) {
            owner.resultDataModel = dataModel;
        }
        else {
            if( owner.activeBranch != null ) {
                owner.branchDataModels.put( owner.activeBranch, dataModel );
            }
        }
    }
   
    @Override 
    public void onProgress( ExecutionProgress progress ) {
        synchronized( this ) { 
            if( !done ) {
                float currentPercent = progress.getPercent();
                if( (currentPercent > 1 || currentPercent < 0 ) && log.isEnabledFor(Level.WARN) ) {
                    log.warn( "Current component reports progress of : " + currentPercent );
                }

                currentPercent = currentPercent > 1 ? 1 : currentPercent;
                currentPercent = currentPercent < 0 ? 0 : currentPercent;

                // The overall fraction is (finished segments + current fraction) / totalSegments.
                // For example, with 4 segments, 1 finished and the current one at 0.5, this gives
                // 1.5 / 4 = 0.375. A single segment is instead scaled by 0.3, so it reaches at
                // most 0.3 while running.
                float prog = (totalSegments == 1) 
                                ? (owner.nextSegment + currentPercent )*0.3f
                                : (owner.nextSegment + currentPercent ) / totalSegments;
                // Only values above this monitor's last fraction are considered, so a lower report
                // produces no notification.
                if( percent < prog ) {
                    percent = prog;
                    if (log.isEnabledFor(Level.DEBUG))
                        log.debug( "total percent " + prog + " | " + owner.nextSegment + " | " + totalSegments );

                    // Also compared with the owner's current progress, so the outer tracker never
                    // receives a smaller value than it already has. A smaller value is only
                    // logged.
                    if( prog >= owner.currentProgressPercent ) {
                        owner.currentProgressPercent = prog;
                        tracker.notifyProgress(new ExecutionProgress() {
                            @Override
                            public float getPercent() {
                                return prog;
                            }
                        });
                    } else if( log.isEnabledFor(Level.WARN) ) {
                        log.warn( "Abnormal progress decrese from " + owner.currentProgressPercent + " to " + prog );
                    }         
                }
            }
        }
    }

    @Override
    public void onResumeState(String name, ResumeWritable state) {
        // Shell state is persisted under the given name only when a resume service is registered.
        // Otherwise it is dropped.
        ResumeService resumeService = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
        if (resumeService != null) {
            resumeService.getResumeStore().storeExecutionShellState(name, owner.executionInfo, state );
            if( log.isEnabledFor(Level.DEBUG) ) {
                log.debug( "Execution ID " + owner.executionInfo.getExecutionId() + " Wrote shell resume state:  " + name);
            }
        }
    }

    @Override
    public void onTempPath( String path ) {
        if( log.isEnabledFor(Level.DEBUG) ) {
            log.debug( "Adding temp path " + path);
        }
        tempPaths.add( path );
    }
}
