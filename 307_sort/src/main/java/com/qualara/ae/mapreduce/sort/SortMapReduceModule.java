package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Sort by row (MapReduce) module
 * This module provides the module definition
 * and holds the director execution shell instance.
 */
public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{

	/**
	 * Created once with the module; every getExecutionShell call returns this same instance, so
	 * all callers share one director shell.
	 */
	private SortDirectorExecShell	myShell	= new SortDirectorExecShell();

	/**
	 * Get execution shell corresponding to this analytic module.
	 * @return Execution shell for this module.
	 */
	public ExecutionShell getExecutionShell()
	{
		return myShell;
	}

	/**
	 * Get module descriptor.
	 * @return Descriptor for this module.
	 */
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new descriptor object, but all its values are fixed literals, so
		// every call reports the same identity.
		return new ModuleDescriptor()
		{

			public String getModuleName()
			{
				return "mapreducesort";
			}

			public String getVendor()
			{
				return "Acme";
			}

			public String getVersion()
			{
				return "3.5.0.0";
			}

			public String getBuild()
			{
				return "3";
			}

			public String getCopyright()
			{
				return "(c) Copyright Acme 2012";
			}
		};
	}

}
