/*
 * Plugs a sort director shell into the execution shell module framework and describes the module
 * through fixed metadata.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public 	class SortMapReduceModule
extends AbstractExecutionShellModule
implements ReleasableModule
{
	/**
	 * Created once with the module, so every getExecutionShell call hands back this same shell
	 * instance.
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();
	
	public ExecutionShell getExecutionShell() 
	{ 
		return myShell; 
	}
	
	public ModuleDescriptor getModuleDescriptor() 
	{
		// Each call builds a new anonymous descriptor whose getters only return constant strings.
		return new ModuleDescriptor() {
			public String getModuleName()
			{
				return "mapreducesort"; 
			}
			public String getVendor() 
			{ return "Acme"; }
			public String getVersion()
			{ return "3.5.0.0"; }
			public String getBuild()
			{ return "406"; }
			public String getCopyright()
			{ return "(c) Copyright Acme Corp. 2012"; }
		};
	}
}
