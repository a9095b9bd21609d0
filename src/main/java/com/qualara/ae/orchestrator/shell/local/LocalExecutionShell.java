/*
 * Execution shell for runs inside the local analytic framework engine. Every instance returns the
 * same static specs object, and each getRunner call creates a new LocalShellRunner with the trace
 * flag, which defaults to true. The shell contributes no ASL functions.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;

/**
 * Local execution shell that invoked as a part of local AF engine.
 */
public class LocalExecutionShell implements ExecutionShell{

	private final static LocalShellSpecs LOCAL_SHELL_SPECS = new LocalShellSpecs();
	private boolean traceExecution = true;

	public LocalExecutionShell() {
	}

	public LocalExecutionShell(boolean traceExecution) {
		this.traceExecution = traceExecution;
	}

	public ShellSpecs getSpecs() {
		return LOCAL_SHELL_SPECS;
	}

	public ShellRunner getRunner() {
		return new LocalShellRunner(traceExecution);
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}

}
