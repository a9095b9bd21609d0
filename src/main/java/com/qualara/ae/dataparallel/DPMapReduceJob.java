package com.qualara.ae.dataparallel;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The map-reduce data-parallel shell ("DataParallelJob", the shell a director's data-parallel plan
 * runs on): each run gets its own DPShellRunner.
 */
public class DPMapReduceJob implements ExecutionShell {

	public ShellSpecs getSpecs() {
		return new ShellSpecs() {
			public String getName() {
				return "DataParallelJob";
			}
		};
	}

	public ShellRunner getRunner() {
		return new DPShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
	}

	public FunctionDef[] getAslFunctions() {
		return null;
	}
}
