/*
 * Exposes the map reduce union as an execution shell module. It creates one UnionDirectorExecShell
 * along with the module and returns that same instance on every getExecutionShell call, while
 * getModuleDescriptor supplies fixed identity strings.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Execution shell module for the map reduce union.
 */
public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{
	/**
	 * Created once per module instance, so all callers of getExecutionShell share this shell and
	 * any state it holds.
	 */
	private UnionDirectorExecShell myShell = new UnionDirectorExecShell();
	
	@Override
	public ExecutionShell getExecutionShell() 
	{
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() 
	{
		// Builds a new descriptor on each call, but its values are constants, so every copy
		// reports the same identity.
		return new MyModuleDescriptor();
	}
	
	private class MyModuleDescriptor implements ModuleDescriptor
	{
		@Override
		public String getModuleName()
		{
			return "mapreduceunion";
		}

		@Override
		public String getVendor() 
		{
			return "Example Corp";
		}

		@Override
		public String getVersion() 
		{
			return "3.6.0.0";
		}

		@Override
		public String getBuild() 
		{
			return "39";
		}

		@Override
		public String getCopyright() 
		{
			return "(c) Copyright Example Corp. 2012";
		}		
	}
}
