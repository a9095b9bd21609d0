package com.qualara.ae.orchestrator.resume;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;

/**
 * Stores and loads the states of a run so a later run can resume it.
 */
public interface ResumeStore {

    void storeOrchestrationState(ExecutionInfo executionInfo, ResumeWritable state);

    void loadOrchestrationState(ExecutionInfo executionInfo, ResumeReadable state);

    void storeExecutionShellState(String name, ExecutionInfo executionInfo, ResumeWritable state);

    void loadExecutionShellState(String name, ExecutionInfo executionInfo, ResumeReadable state);

    void storeAslState(ExecutionInfo executionInfo, ResumeWritable state);

    void loadAslState(ExecutionInfo executionInfo, ResumeReadable state);

    /** Removes every state stored for the execution. */
    void release(ExecutionInfo executionInfo);
}
