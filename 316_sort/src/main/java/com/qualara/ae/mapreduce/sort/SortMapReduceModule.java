/*
 * Plugs a sort map-reduce job into the execution-shell module framework by supplying one shell
 * object and a fixed descriptor of module name, vendor and release.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule 
{
	/**
	 * Created once per module instance, so every call to getExecutionShell returns this same
	 * shell.
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();
	
	public ExecutionShell getExecutionShell()
	{
		return myShell;
	}

	public ModuleDescriptor getModuleDescriptor() 
	{
		// Builds a new anonymous descriptor on each call, but every getter returns a constant.
		return new ModuleDescriptor()
        {
			public String getModuleName() 
			{
				return "mapreducesort"; 
			}

			public String getVendor() 
			{
				return "Acme Analytics";
			}

			public String getVersion() 
			{
				return "3.1.0.0";
			}

			public String getBuild() 
			{
				return "130";
			}

			public String getCopyright() 
			{
				return "(c) Copyright Acme Analytics 2012";
			}
        };
	}

}
