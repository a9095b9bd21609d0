package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The map-reduce sort shell ("SortJob", the shell a director's sort plan runs on): each run gets
 * its own three-phase SortShellRunner.
 */
public class SortDirectorExecShell implements ExecutionShell
{
	public ShellSpecs getSpecs()
	{
		return new ShellSpecs()
		{
			public String getName()
			{
				return "SortJob";
			}
		};
	}

	public ShellRunner getRunner()
	{
		return new SortShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
	}

	public FunctionDef[] getAslFunctions()
	{
		return null;
	}
}
