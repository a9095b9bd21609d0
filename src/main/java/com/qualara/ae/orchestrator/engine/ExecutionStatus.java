package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.orchestrator.history.History;

/**
 * The status of an execution, running or ended.
 */
public abstract class ExecutionStatus {

    public abstract ExecutionProgress getProgress();

    public abstract boolean inProgress();

    public abstract History getHistory();
}
