/*
 * Execution shell whose runner does no work. getRunner builds a DirectorShellBase over the
 * FileSystemProvider service and seeds its execution field with the DirectorCode given at
 * construction. On execute, the runner reports completion straight away with results holding zero
 * locations, and cancel does nothing. The shell contributes no ASL functions.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Empty director execution shell
 */
public class LocalEmptyDirectorShell implements ExecutionShell {

	private DirectorCode code;

	public LocalEmptyDirectorShell(DirectorCode code) {
		this.code = code;
	}

	public ShellSpecs getSpecs() {
		// A new spec object is built on each call; the registrar's byName compares against this
		// name.
		return new ShellSpecs() {
			public String getName() {
				return "LocalEmptyDirectorShell";
			}
		};
	}

	public ShellRunner getRunner() {
		return new DirectorShellBase(
				ServiceRegistrar.get().getService(FileSystemProvider.class)) {
			{
				// The instance initializer runs after the DirectorShellBase constructor, so it
				// overwrites the inherited execution field with this shell's code.
				execution = LocalEmptyDirectorShell.this.code;
			}

			@Override
			public void cancel() {

			}

			public void execute(ExecutionTracker tracker) {
				tracker.notifyCompleted(new ExecutionResults(new LocInfo[0]));
			}
		};
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}

}
