package com.qualara.ae.executionshelldef;

import com.qualara.ae.asl.compiler.FunctionDef;

/**
 * A pluggable environment that runs execution code.
 */
public interface ExecutionShell {

    ShellSpecs getSpecs();

    ShellRunner getRunner();

    /** The ASL functions the shell adds, or null. */
    FunctionDef[] getAslFunctions();
}
