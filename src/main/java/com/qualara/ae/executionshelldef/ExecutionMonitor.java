/*
 * Each method reports one kind of event of an execution to the party watching it: results, an
 * error, progress, init information, cancel, its data model, messages, resume state, start or
 * release.
 */
package com.qualara.ae.executionshelldef;

import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Callbacks of one execution.
 */
public interface ExecutionMonitor {

    void onSuccess(ExecutionResults results);

    void onError(LocException cause);

    void onProgress(ExecutionProgress progress);

    void onInit(ExecutionInfo info);

    void onCancel();

    void onDataModel(DataModel dataModel);

    void onMessage(LocMsg message);

    void onResumeState(String name, ResumeWritable resumeData);

    void onStart();

    void onRelease();
}
