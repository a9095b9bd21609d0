/*
 * Packages the union map-reduce step as a releasable module that returns one execution shell and
 * describes itself with constant metadata.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every caller of getExecutionShell shares this shell and
	 * any state it holds.
	 */
	private UnionDirectorExecShell myShell = new UnionDirectorExecShell();
	
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor.
		return new ModuleDescriptor() {
			
			public String getModuleName() {
				return "mapreduceunion";
			}
			
			public String getVendor() {
				return "Examplesoft";
			}
			
			public String getVersion() {
				return "3.0.0.1";
			}
			
			public String getBuild() {
				return "302";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Examplesoft 2012";
			}
		};
	}

}
