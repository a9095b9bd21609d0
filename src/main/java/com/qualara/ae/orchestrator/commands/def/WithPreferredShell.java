package com.qualara.ae.orchestrator.commands.def;

import com.qualara.ae.executionshelldef.ExecutionShell;

/**
 * A command that is prepared before it runs, and may name the shell it wants.
 */
public interface WithPreferredShell {

    void prepare();

    ExecutionShell getPreferredExecutionEnv();
}
