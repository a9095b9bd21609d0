/*
 * Registers a join map-reduce execution shell with the module framework, exposing one shell
 * created with the module and a descriptor of fixed identifying strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Built once per module object, so every getExecutionShell call returns this same instance.
	 */
	private JoinDirectorExecShell myShell = new JoinDirectorExecShell();

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	
	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a new anonymous descriptor whose getters return constants.
		return new ModuleDescriptor() {

			
			public String getModuleName() {
				return "mapreducejoin";
			}

			
			public String getVendor() {
				return "ACME";
			}

			
			public String getVersion() {
				return "3.1.0.0";
			}
			
			public String getBuild() {
				return "130";
			}

			
			public String getCopyright() {
				return "(c) Copyright ACME Corp. 2012";
			}

		};
	}

}
