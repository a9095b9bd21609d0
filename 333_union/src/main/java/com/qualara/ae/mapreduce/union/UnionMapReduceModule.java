/*
 * Plugs a union director execution shell into the module framework: each module instance builds
 * one shell and hands it out from getExecutionShell, while getModuleDescriptor reports fixed
 * identity strings.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule 
{
	private UnionDirectorExecShell myShell;
	
	public UnionMapReduceModule()
	{
		super();
		// Built once here, so every getExecutionShell call returns the same shell.
		myShell = new UnionDirectorExecShell();
	}
	@Override
	public ExecutionShell getExecutionShell() 
	{
		return myShell;
	}
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor whose values are all constant literals.
		return new ModuleDescriptor() {

			@Override
			public String getBuild() {
				return("46");
			}

			@Override
			public String getCopyright() {
				return("(c) Copyright IBM Corp. 2012");
			}

			@Override
			public String getModuleName() {
				return("mapreduceunion");
			}

			@Override
			public String getVendor() {
				return("IBM");
			}

			@Override
			public String getVersion() {
				return("2.0.0.1");
			}
			
		};
	}

}
