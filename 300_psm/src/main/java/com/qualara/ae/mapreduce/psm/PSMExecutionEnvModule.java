/*
 * Provides the PSM execution environment as a releasable module: it creates one PsmJob with the
 * module, serves it as the execution shell, and describes itself with fixed identity strings.
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Enable the PSM Execution Environment.
 */

public class PSMExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule
{
	/**
	 * Created once per module instance, so every getExecutionShell call returns this same shell.
	 */
	private PsmJob myShell = new PsmJob();
	
	@Override
	public ExecutionShell getExecutionShell()
	{
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor, but its values are constants, so repeated
		// calls describe the module identically.
		return new ModuleDescriptor()
		{

			@Override
			public String getModuleName()
			{
				return "mapreducepsm"; //$NON-NLS-1$
			}

			@Override
			public String getVendor()
			{
				return "Northwind Systems"; //$NON-NLS-1$
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild()
			{
				return "101"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Northwind Systems 2012"; //$NON-NLS-1$
			}

		};
	}

}
