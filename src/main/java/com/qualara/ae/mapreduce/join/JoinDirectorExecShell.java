package com.qualara.ae.mapreduce.join;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The map-reduce join shell ("JoinJob", the shell a director's join plan runs on): each run gets its own
 * JoinShellRunner.
 */
public class JoinDirectorExecShell implements ExecutionShell {

	public ShellSpecs getSpecs() {
		return new ShellSpecs() {
			public String getName() {
				return "JoinJob";
			}
		};
	}

	public ShellRunner getRunner() {
		return new JoinShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}
}
