package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The map-reduce file-split shell ("SplitterJob", the shell of a director's plan named so): each
 * run gets its own SplitShellRunner.
 */
public class SplitterJob implements ExecutionShell {

	public ShellSpecs getSpecs() {
		return new ShellSpecs() {
			public String getName() {
				return "SplitterJob";
			}
		};
	}

	public ShellRunner getRunner() {
		return new SplitShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}
}
