/*
 * Fans each execution callback out to a fixed list of monitors, so one tracker can notify several
 * listeners at once. The list is filled once at construction through the static factory and is
 * then only read. Every callback walks the list in registration order and passes its argument on
 * unchanged. The inherited tracker stays unset, because every callback is overridden here.
 */
package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Composite execution monitor that allows to register multiple monitors
 */
public class CompositeExecutionMonitor extends ExecutionMonitorBase {

  /**
   * Order follows the arguments given to make, and duplicates are kept, so a monitor passed twice
   * is notified twice.
   */
  private List<ExecutionMonitor> monitors = new ArrayList<>();

  private CompositeExecutionMonitor(ExecutionMonitor... monitors) {
    this.monitors.addAll(Arrays.asList(monitors));
  }

  /**
   * With no arguments the composite holds no monitors, and every callback does nothing.
   */
  public static CompositeExecutionMonitor make(ExecutionMonitor... monitors) {
    return new CompositeExecutionMonitor(monitors);
  }

  @Override
  public final void onSuccess(ExecutionResults results) {
    // If one monitor throws, the monitors after it in the list do not receive this callback.
    for (ExecutionMonitor m : monitors) {
      m.onSuccess(results);
    }
  }

  @Override
  public final void onError(LocException cause) {
    for (ExecutionMonitor m : monitors) {
      m.onError(cause);
    }
  }

  @Override
  public final void onProgress(ExecutionProgress progress) {
    for (ExecutionMonitor m : monitors) {
      m.onProgress(progress);
    }
  }

  @Override
  public final void onInit(ExecutionInfo id) {
    for (ExecutionMonitor m : monitors) {
      m.onInit(id);
    }
  }

  @Override
  public final void onDataModel(DataModel dataModel) {
    for (ExecutionMonitor m : monitors) {
      m.onDataModel(dataModel);
    }
  }

  @Override
  public void onMessage(LocMsg message) {
    for (ExecutionMonitor m : monitors) {
      m.onMessage(message);
    }
  }

  @Override
  public void onCancel() {
    for (ExecutionMonitor m : monitors) {
      m.onCancel();
    }
  }

  @Override
  public void onTempPath(String path) {
    for (ExecutionMonitor m : monitors) {
      // The temp path callback is reached only through ExecutionMonitorBase, so monitors that do
      // not extend it are skipped.
      if (m instanceof ExecutionMonitorBase) {
        ((ExecutionMonitorBase)m).onTempPath(path);
      }
    }
  }

  @Override
  public void onResumeState(String name, ResumeWritable resumable) {
    for (ExecutionMonitor m : monitors) {
      m.onResumeState(name, resumable);
    }
  }

  @Override
  public void onStart() {
    for (ExecutionMonitor m : monitors) {
      m.onStart();
    }
  }

  @Override
  public void onRelease() {
    for (ExecutionMonitor m : monitors) {
      m.onRelease();
    }
  }

}
