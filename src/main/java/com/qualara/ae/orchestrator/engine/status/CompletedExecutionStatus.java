/*
 * Reports an execution that has finished: its progress is fixed at full, it is never in progress,
 * and it returns the history passed in at construction.
 */
package com.qualara.ae.orchestrator.engine.status;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.orchestrator.engine.ExecutionStatus;
import com.qualara.ae.orchestrator.history.History;

public class CompletedExecutionStatus extends ExecutionStatus {

    private History res;

    public CompletedExecutionStatus(History res) {
        this.res = res;
    }

    @Override
    public ExecutionProgress getProgress() {
        // Each call builds a new progress object whose percent is always 1.
        return new ExecutionProgress() {
            @Override
            public float getPercent() {
                return 1f;
            }
        };
    }

    @Override
    public boolean inProgress() {
        return false;
    }

    @Override
    public History getHistory() {
        return res;
    }

}
