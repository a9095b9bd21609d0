package com.qualara.ae.mapreduce.union;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The map-reduce union shell ("UnionJob", the shell a director's union plan runs on): each run gets its own
 * UnionShellRunner.
 */
public class UnionDirectorExecShell implements ExecutionShell {

	public ShellSpecs getSpecs() {
		return new ShellSpecs() {
			public String getName() {
				return "UnionJob";
			}
		};
	}

	public ShellRunner getRunner() {
		return new UnionShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}
}
