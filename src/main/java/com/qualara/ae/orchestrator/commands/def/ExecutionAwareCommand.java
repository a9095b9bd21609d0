package com.qualara.ae.orchestrator.commands.def;

import com.qualara.ae.executionshelldef.ExecutionInfo;

/**
 * A command told the execution information the engine made for it before it runs.
 */
public interface ExecutionAwareCommand {

    void setExecutionInfo(ExecutionInfo executionInfo);

    ExecutionInfo getExecutionInfo();
}
