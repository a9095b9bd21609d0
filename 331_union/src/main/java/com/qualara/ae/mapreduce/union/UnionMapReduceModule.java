/*
 * Plugs a union map-reduce execution shell into the module framework by handing out one shell
 * created with the module, and builds a fresh descriptor of fixed identification strings on each
 * getModuleDescriptor call.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements
		ReleasableModule {
	
	/**
	 * Created once per module instance, so every getExecutionShell caller receives this same shell
	 * and shares its state.
	 */
	private UnionDirectorExecShell myShell =  new UnionDirectorExecShell();

	@Override
	
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		
		// Each call returns a new anonymous descriptor whose getters return constant strings.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				
				return "mapreduceunion";
			}
			
			@Override
			public String getVersion() {
				
				return "3.1.0.0";
			}
			
			@Override
			public String getVendor() {
				
				return "Acme Corp";
			}
			
			@Override
			public String getCopyright() {
				
				return "(c) Copyright Acme Corp. 2012";
			}
			
			@Override
			public String getBuild() {
				
				return "130";
			}
		};
	}
}
