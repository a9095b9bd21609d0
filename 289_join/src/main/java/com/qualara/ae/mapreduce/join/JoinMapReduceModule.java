/*
 * Plugs the join map-reduce work into the execution shell framework: the module makes one director
 * shell when it is constructed and hands it out on request, and it describes itself through a
 * descriptor of fixed strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule{

	/**
	 * Made once per module, so every getExecutionShell call returns this same shell and its state.
	 */
	private JoinDirectorExecShell myShell = new JoinDirectorExecShell();
	
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but its values never change.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "mapreducejoin";
			}
			
			@Override
			public String getVendor() {
				return "Acme";
			}
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getBuild() {
				return "3";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme 2012";
			}
		};
	}
}
