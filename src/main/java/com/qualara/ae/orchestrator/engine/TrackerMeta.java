/*
 * A tracker's view of its execution: its info, cancel handle, history eligibility and program. The
 * protected fields have no setters, so a subclass sets them, such as an anonymous one with an
 * instance initializer.
 */
package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.utilities.control.Cancelable;

/**
 * What a tracker knows of its execution; filled in an instance initializer.
 */
public class TrackerMeta {

    protected ExecutionInfo executionInfo;
    protected Cancelable cancelHandle;
    protected boolean historyEligible;
    protected String program;

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }

    public Cancelable getCancelHandle() {
        return cancelHandle;
    }

    public boolean isHistoryEligible() {
        return historyEligible;
    }

    public String getProgram() {
        return program;
    }
}
