package com.qualara.ae.executionshelldef;

import com.qualara.ae.orchestrator.engine.TrackerMeta;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * The tracker a shell gives the work it runs: it hands everything on to the shell's tracker; subclasses override what they change (e.g. scale the progress).
 */
public class ShellTrackerBase implements ExecutionTracker {

    protected final ExecutionTracker tracker;

    public ShellTrackerBase(ExecutionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void notifyProgress(ExecutionProgress progress) {
        tracker.notifyProgress(progress);
    }

    @Override
    public void notifyMessage(LocMsg message) {
        tracker.notifyMessage(message);
    }

    @Override
    public ExecutionProgress getProgress() {
        return tracker.getProgress();
    }

    @Override
    public void notifyCompleted(ExecutionResults results) {
        tracker.notifyCompleted(results);
    }

    @Override
    public void notifyInit() {
        tracker.notifyInit();
    }

    @Override
    public void notifyDataModel(DataModel dataModel) {
        tracker.notifyDataModel(dataModel);
    }

    @Override
    public long getDuration(TimeUnit unit) {
        return tracker.getDuration(unit);
    }

    @Override
    public long getStartTime() {
        return tracker.getStartTime();
    }

    @Override
    public long getEndTime() {
        return tracker.getEndTime();
    }

    @Override
    public boolean canceled() {
        return tracker.canceled();
    }

    @Override
    public String getParentExecutionId() {
        return tracker.getParentExecutionId();
    }

    @Override
    public TrackerMeta getMeta() {
        return tracker.getMeta();
    }

    @Override
    public void notifyTempPath(String path) {
        tracker.notifyTempPath(path);
    }

    @Override
    public RecordChannel notifyRealTimeData(Iterator<Record> inputRecords) {
        return tracker.notifyRealTimeData(inputRecords);
    }

    @Override
    public void notifyResumeState(String name, ResumeWritable resumeData) {
        tracker.notifyResumeState(name, resumeData);
    }

    @Override
    public void notifyStart() {
        tracker.notifyStart();
    }

    @Override
    public void propagateError(LocException cause) {
        tracker.propagateError(cause);
    }
}
