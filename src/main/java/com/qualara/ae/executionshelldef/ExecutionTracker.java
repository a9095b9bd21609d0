/*
 * The reporting channel of one running execution. The running code pushes its progress, messages,
 * data model, temp paths, realtime data, resume state, start, completion and errors through the
 * notify methods and propagateError. Others read progress, timing, cancellation, parent id and
 * metadata back through the getters and canceled.
 */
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
 * What a running execution reports to, and what can be asked about it.
 */
public interface ExecutionTracker {

    void notifyProgress(ExecutionProgress progress);

    void notifyMessage(LocMsg message);

    ExecutionProgress getProgress();

    void notifyCompleted(ExecutionResults results);

    void notifyInit();

    void notifyDataModel(DataModel dataModel);

    long getDuration(TimeUnit unit);

    long getStartTime();

    long getEndTime();

    boolean canceled();

    String getParentExecutionId();

    TrackerMeta getMeta();

    void notifyTempPath(String path);

    RecordChannel notifyRealTimeData(Iterator<Record> inputRecords);

    void notifyResumeState(String name, ResumeWritable resumeData);

    void notifyStart();

    void propagateError(LocException cause);
}
