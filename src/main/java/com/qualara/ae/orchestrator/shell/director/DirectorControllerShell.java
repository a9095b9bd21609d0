/*
 * The shell that runs execution directors. A single static specs object names it
 * "DirectorControllerShell" for every instance.
 */
package com.qualara.ae.orchestrator.shell.director;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;

/**
 * The shell that runs execution directors: each run gets a new {@link DirectorControllerShellRunner}.
 */
public class DirectorControllerShell implements ExecutionShell {

    private static final ShellSpecs SPECS = new ShellSpecs() {
        @Override
        public String getName() {
            return "DirectorControllerShell";
        }
    };

    @Override
    public ShellSpecs getSpecs() {
        return SPECS;
    }

    @Override
    public ShellRunner getRunner() {
        // A fresh runner per call, so runs share no runner state.
        return new DirectorControllerShellRunner();
    }

    @Override
    public FunctionDef[] getAslFunctions() {
        // Null rather than an empty array, so callers must check before iterating.
        return null;
    }
}
