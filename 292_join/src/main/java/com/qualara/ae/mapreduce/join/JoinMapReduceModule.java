/*
 * Plugs the join map-reduce shell into the execution-shell framework: one JoinDirectorExecShell is
 * created with the module and returned by getExecutionShell, while getModuleDescriptor supplies
 * fixed identity strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
	
	/**
	 * Created once per module instance, so repeated getExecutionShell calls share one shell.
	 */
	private JoinDirectorExecShell myShell = new JoinDirectorExecShell();
	
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call; every value it returns is a constant.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "mapreducejoin";
			}
			@Override
			public String getVendor() {
				return "Example Vendor";
			}
			@Override
			public String getVersion() {
				return "3.0.0.1";
			}
			@Override
			public String getBuild() {
				return "302";
			}
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
		
}
