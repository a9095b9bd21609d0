package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Basic implementation of all monitor's actions that performs operations on the corresponding
 * delegate ExecutionTracker objects. All classes that implement ExecutionMonitor for purposes
 * of tracking should inherit this
 */
public class ExecutionMonitorBase implements ExecutionMonitor {

  /**
   * Null when built with the default constructor, so every forwarding method checks it first and
   * otherwise does nothing.
   */
  private ExecutionTracker tracker;

  /**
   * Default constructor
   */
  public ExecutionMonitorBase() {
  }

  /**
   * Construct with a delegate tracker object
   */
  public ExecutionMonitorBase(ExecutionTracker tracker) {
    this.tracker = tracker;
  }

  /**
   * Completion is forwarded to the tracker's notifyCompleted, which ignores it once the tracker is
   * canceled.
   */
  @Override
  public void onSuccess(ExecutionResults results) {
    if (tracker != null) {
      tracker.notifyCompleted(results);
    }
  }

  /**
   * Errors, init, cancel and release are not forwarded to the tracker here. Subclasses override
   * them to react.
   */
  @Override
  public void onError(LocException cause) {
  }

  @Override
  public void onProgress(ExecutionProgress progress)  {
    if (tracker != null) {
      tracker.notifyProgress(progress);
    }
  }

  @Override
  public void onInit(ExecutionInfo eInfo)  {
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onDataModel(DataModel dataModel)  {
    if (tracker != null) {
      tracker.notifyDataModel(dataModel);
    }
  }

  @Override
  public void onMessage(LocMsg message)  {
    if (tracker != null) {
      tracker.notifyMessage(message);
    }
  }

  /**
   * The temp folder created by an execution has been notified
   * @param path folder path
   */
  public void onTempPath(String path) {
    if (tracker != null) {
      tracker.notifyTempPath(path);
    }
  }

  @Override
  public void onResumeState(String name, ResumeWritable resumeData) {
    if (tracker != null) {
      tracker.notifyResumeState(name, resumeData);
    }
  }

  @Override
  public void onStart() {
    if (tracker != null) {
      tracker.notifyStart();
    }
  }

  @Override
  public void onRelease() {
  }

}
