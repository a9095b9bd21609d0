/*
 * Registers a join director execution shell as a module, exposing one shell per module instance
 * and a descriptor of constant identifying strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
	
	/**
	 * Built once with the module, so each getExecutionShell call returns this same object.
	 */
	private JoinDirectorExecShell myShell = new JoinDirectorExecShell();

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor object holding the same constant values.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "mapreducejoin";
			}
			@Override
			public String getVendor() {
				return "IBM";
			}
			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			@Override
			public String getBuild() {
				return "358";
			}
			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

}
