/*
 * Hooks a union map-reduce director shell into the module framework: one shell is created with the
 * module and returned on every call, and a descriptor reports fixed identity strings.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
	/**
	 * Built once per module object, so repeated getExecutionShell calls share this shell and its
	 * state.
	 */
	private UnionDirectorExecShell myShell = new UnionDirectorExecShell();
	
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor with constant values.
		return new ModuleDescriptor(){
			@Override
			public String getModuleName() {
				return "mapreduceunion";
			}
			@Override
			public String getVendor() {
				return "Acme";
			}
			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			@Override
			public String getBuild() {
				return "29";
			}
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2012";
			}
			
		};
	}

}
