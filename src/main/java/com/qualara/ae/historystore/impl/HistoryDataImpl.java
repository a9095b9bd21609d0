/*
 * Takes each value of a History once, at construction: times, error fields and flags are copied,
 * while executionInfo and results keep references to the source's objects. The package-private
 * no-argument constructor and fields let HistoryUtils.buildFromJson fill a record field by field.
 */
package com.qualara.ae.historystore.impl;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.orchestrator.history.History;

/**
 * A snapshot of a {@link History}, as written to and read from the history store.
 */
public class HistoryDataImpl implements History {

    ExecutionInfo executionInfo;
    long startTime;
    long endTime;
    String errorMessage;
    String errorId;
    String subCode;
    boolean canceled;
    String explain;
    ExecutionResults results;

    /**
     * Used by HistoryUtils.buildFromJson, which then assigns the fields directly. Until then
     * numbers are 0, canceled is false and references are null.
     */
    HistoryDataImpl() {
    }

    public HistoryDataImpl(History history) {
        this.executionInfo = history.getExecutionInfo();
        this.startTime = history.getStartTime();
        this.endTime = history.getEndTime();
        this.errorMessage = history.getErrorMessage();
        this.errorId = history.getErrorId();
        this.subCode = history.getSubCode();
        this.canceled = history.isCanceled();
        // explain() is called only here, so the stored text is what the source reported at copy
        // time.
        this.explain = history.explain();
        this.results = history.getResults();
    }

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getSubCode() {
        return subCode;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public ExecutionResults getResults() {
        return results;
    }

    public String explain() {
        return explain;
    }
}
