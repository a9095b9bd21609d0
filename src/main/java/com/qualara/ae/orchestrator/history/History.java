package com.qualara.ae.orchestrator.history;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;

/**
 * The record kept of one execution.
 */
public interface History {

    ExecutionInfo getExecutionInfo();

    /** Milliseconds since the epoch. */
    long getStartTime();

    /** Milliseconds since the epoch; 0 while the execution runs. */
    long getEndTime();

    String getErrorMessage();

    /** The error code of a failed execution, else null or "". */
    String getErrorId();

    String getSubCode();

    boolean isCanceled();

    /** The locations a completed execution produced; null when the record does not carry them. */
    default ExecutionResults getResults() {
        return null;
    }

    String explain();
}
