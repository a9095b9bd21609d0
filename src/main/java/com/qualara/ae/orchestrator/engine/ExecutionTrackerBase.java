package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.commands.def.RealTimeDataProvider;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeState;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeStateAware;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base implementation of ExecutionTracker.
 */
public class ExecutionTrackerBase implements ExecutionTracker, RealtimeStateAware {

  private static final Logger log = Logger.getLogger(ExecutionTrackerBase.class);

  /**
   * Must be non-null before notifyInit, cancelExecutions or notifyRealTimeData are called, and
   * before add/removeSubExecution when DEBUG logging is enabled.
   */
  private TrackerMeta meta;
  private long start;
  private volatile long end;
  private volatile ExecutionProgress progress;
  private String parentExecutionId;
  /**
   * Insertion-ordered and duplicate-free. Guarded by its own monitor for add, remove and the
   * cancel walk.
   */
  private Set<String> subExecutions = new LinkedHashSet<String>();
  private volatile boolean canceled;
  private volatile RealtimeState realTimeState;
  private volatile boolean historyWritten = false;
  private ExecutionMonitor monitor;

  /**
   * Constructs a tracker instance.
   * @param parentExecutionId the ID of the parent execution, if known
   * @param monitorHandle the monitor notified of execution events
   * @param meta a metadata object that holds additional context
   *             information about this execution (the descriptor etc...)
   */
  public ExecutionTrackerBase(String parentExecutionId, ExecutionMonitor monitorHandle, TrackerMeta meta) {
    this.parentExecutionId = parentExecutionId;
    this.meta = meta;
    this.monitor = monitorHandle;
  }

  public ExecutionTrackerBase(ExecutionMonitor executionMonitor) {
    this.monitor = executionMonitor;
  }

  /**
   * Empty constructor used when copying a tracker
   */
  private ExecutionTrackerBase() {
    ;
  }

  /**
   * Instantiate a new tracker that is a shallow copy of the argument with the
   * exception of the sub-executions list
   */
  public ExecutionTrackerBase copy(ExecutionTrackerBase t) {
     // The private constructor leaves every field at its default until the assignments below.
     // realTimeState and historyWritten are not carried over, so the copy starts with no state and
     // historyWritten false.
     ExecutionTrackerBase n = new ExecutionTrackerBase(); // avoid attachment
     n.meta = t.meta;
     n.start = t.start;
     n.end = t.end;
     n.progress = t.progress;
     n.parentExecutionId = t.parentExecutionId;
     // The set is copied, so later sub-execution changes on either tracker do not affect the
     // other.
     n.subExecutions.addAll(t.subExecutions);
     n.canceled = t.canceled;
     n.monitor = t.monitor;
     return n;
  }

  /**
   * Constructs a copy of a tracker instance.
   */
  public ExecutionTrackerBase(ExecutionTracker tracker, ExecutionMonitor monitor) {
    // Only meta, start, end and progress are taken, and only from an ExecutionTrackerBase. The
    // parent id, sub-executions and cancel flag start empty.
    if (tracker instanceof ExecutionTrackerBase) {
      ExecutionTrackerBase t = (ExecutionTrackerBase)tracker;
      this.meta = t.meta;
      this.start = t.start;
      this.end = t.end;
      this.progress = t.progress;
    }
    this.monitor = monitor;
  }

  /**
   * Returns a copy. This tracker keeps its own monitor.
   */
  public ExecutionTrackerBase withMonitor(ExecutionMonitor monitor) {
    ExecutionTrackerBase t = copy(this);
    t.monitor = monitor;
    return t;
  }

  @Override
  public boolean canceled() {
    return canceled;
  }

  @Override
  public String getParentExecutionId() {
    return parentExecutionId;
  }

  @Override
  public TrackerMeta getMeta() {
    return meta;
  }

  @Override
  public final void notifyProgress(ExecutionProgress progress) {
    this.progress = progress;
    // No null check, unlike notifyStart, so the monitor must be set.
    monitor.onProgress(progress);
  }

  @Override
  public final void notifyMessage(LocMsg message) {
    monitor.onMessage(message);
  }

  @Override
  public final ExecutionProgress getProgress() {
    return this.progress;
  }

  @Override
  public final void notifyCompleted(ExecutionResults results) {
    // A canceled execution records no end time or final progress, and its monitor gets no
    // onSuccess.
    if (!canceled) {
      // A getPercent of 1 marks completion.
      this.progress = new ExecutionProgress() {
        @Override
        public float getPercent() {
          return 1;
        }
      };
      this.end = System.currentTimeMillis();
      monitor.onSuccess(results);
    }
  }

  @Override
  public final void notifyInit() {
    this.start = System.currentTimeMillis();
    // Clearing end makes isRunning true again and restarts getDuration from the new start.
    this.end = 0;
    monitor.onInit(meta.getExecutionInfo());
  }

  @Override
  public final void notifyDataModel(DataModel dataModel) {
    monitor.onDataModel(dataModel);
  }

  /**
   * Answers true if this execution is in progress
   */
  public final boolean isRunning() {
    // Both timestamps are 0 before notifyInit, so a tracker that was never started is not running.
    return (start > 0) && end == 0;
  }

  /**
   * Answers the duration of the execution in the given unit if the
   * execution has notified the end, or, if the execution is running,
   * the time elapsed thus far in the given unit. It answers -1 if the
   * execution has not yet started.
   */
  @Override
  public final long getDuration(TimeUnit unit) {
    if (end > 0) {
      // For example, start 1000 and end 4500 give 3500 ms, which converts to 3 in SECONDS because
      // convert truncates.
      return unit.convert(end - start, TimeUnit.MILLISECONDS);
    }
    if (start > 0) {
      return unit.convert(System.currentTimeMillis() - start, TimeUnit.MILLISECONDS);
    }
    return -1;
  }

  /**
   * Answers the start timestamp (unix time) or 0 if the execution has
   * not yet started
   */
  @Override
  public final long getStartTime() {
    return start;
  }

  /**
   * Answers the stop timestamp (unix time) or 0 if the execution is
   * still running
   */
  @Override
  public final long getEndTime() {
    return end;
  }

  /**
   * Add the id of a sub-execution
   */
  void addSubExecution(String id) {
    synchronized(subExecutions) {
      if (log.isEnabledFor(Level.DEBUG)) {
        log.debug("Add subexecution " + id + " to parent " + getMeta().getExecutionInfo().getExecutionId());
      }
      subExecutions.add(id);
    }
  }


  /**
   * Remove the id of a sub-execution
   */
  void removeSubExecution(String id) {
    synchronized(subExecutions) {
      if (log.isEnabledFor(Level.DEBUG)) {
        log.debug("Remove subexecution " + id + " from parent " + getMeta().getExecutionInfo().getExecutionId());
      }
      subExecutions.remove(id);
    }
  }

  /**
   * cancel the execution and all descendent executions.
   * @returns the list of execution ids that were cancled
   */
  Collection<String> cancelExecutions(CancelType kindOfCancel) {
    // The flag is also set after the whole tree has been walked, so it holds even when this node
    // has no cancel handle.
    Collection<String> canceledExecutions = cancelTree(0, " ", kindOfCancel);
    this.canceled = true;
    return canceledExecutions;
  }

  /**
   * Answers an unmodifiable view of the set of sub-execution ids
   */
  Collection<String> getSubExecutions() {
    synchronized(subExecutions) {
      return Collections.unmodifiableCollection(subExecutions);
    }
  }

  /**
   * Cancel this node and all descendents
   * @param indent for debugging output
   * @returns the list of canceled execution ids
   */
  private Collection<String> cancelTree(int depth, String indent, CancelType kindOfCancel) {
    // A node without a cancel handle is skipped together with its whole subtree and contributes no
    // ids.
    Cancelable toCancel = meta.getCancelHandle();
    List<String> eids = new ArrayList<String>();

    if (toCancel != null) { // ignore executions without cancellation handle
      ExecutionInfo info = meta.getExecutionInfo();
      if (log.isEnabledFor(Level.INFO)) {
        log.info("Canceling execution " + indent + "(" + depth + ") | " + info.getExecutionId());
      }
      // cancel children
      synchronized(subExecutions) {
        // The lock on this set is held while each child locks its own set, so locks are taken from
        // parent to child.
        for (String id : subExecutions) {
          // Children are looked up through the AnalyticEngine service using this execution's user.
          // Ids with no live execution are skipped.
          ExecutionTrackerBase child = (ExecutionTrackerBase) ((AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class)).getExecution(info.getUser(), id);
          if (child != null) {
            eids.addAll(child.cancelTree(depth+1, indent+"  ", kindOfCancel));
          }
        }
      }
      // cancel this
      this.canceled = true;
      toCancel.cancel();
      eids.add(info.getExecutionId());
      // Other cancel types still cancel the execution but do not tell the monitor.
      if (CancelType.USER.equals(kindOfCancel)) {
        monitor.onCancel(); // only if user canceled
      }
    }

    return eids;
  }

  @Override
  public void notifyTempPath(String path) {
    // Only ExecutionMonitorBase monitors can receive temp paths. For other monitor types this call
    // does nothing.
    if (monitor != null && monitor instanceof ExecutionMonitorBase) {
      ((ExecutionMonitorBase)monitor).onTempPath(path);
    }
  }

  @Override
  public RealtimeState getState() {
    return realTimeState;
  }

  @Override
  public void attachState(RealtimeState state) {
    this.realTimeState = state;
  }

  @Override
  public RecordChannel notifyRealTimeData(Iterator<Record> inputRecords) {
    // The cancel handle must also be a RealTimeDataProvider, otherwise this cast throws
    // ClassCastException.
    RealTimeDataProvider provider = (RealTimeDataProvider)meta.cancelHandle;
    return provider.notifyRealTimeData(inputRecords);
  }

  @Override
  public void notifyResumeState(String name, ResumeWritable resumeData) {
    if (monitor != null) {
      monitor.onResumeState(name, resumeData);
    }
  }

  @Override
  public void notifyStart() {
    if (monitor != null) {
      monitor.onStart();
    }
  }

  protected void setHistoryWritten() {
    this.historyWritten = true;
  }

  protected boolean getHistoryWritten() {
    return this.historyWritten;
  }

  @Override
  public void propagateError(LocException cause) {
    if (monitor != null) {
      monitor.onError(cause);
    }
  }

}
