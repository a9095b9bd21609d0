/*
 * Exposes a split-file job to the execution-shell framework as a releasable module. One
 * SplitterJob is created with the module and handed out by getExecutionShell. getModuleDescriptor
 * reports fixed identity strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule
{
	/** reference to SplitFile Shell */
	private SplitterJob	myShell	= new SplitterJob();

	/**
	 * @see com.qualara.ae.executionshelldef.AbstractExecutionShellModule#getExecutionShell()
	 */
	@Override
	public ExecutionShell getExecutionShell()
	{
		// Returns the same instance on every call, so any state the job holds is shared by all
		// callers.
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Builds a new anonymous descriptor on each call. Its values are constants, so every call
		// describes the module the same way.
		return new ModuleDescriptor()
		{

			public String getModuleName()
			{
				return "mapreducesplitfile";
			}

			public String getVendor()
			{
				return "IBM";
			}

			public String getVersion()
			{
				return "3.6.0.0";
			}
			
			public String getBuild()
			{
				return "39";
			}

			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2012";
			}

		};
	}
}
