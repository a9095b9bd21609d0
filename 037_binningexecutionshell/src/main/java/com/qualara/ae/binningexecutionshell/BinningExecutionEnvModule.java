/*
 * Exposes a binning execution shell as a releasable module, with fixed descriptor metadata and one
 * shell instance made along with the module.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements
		ReleasableModule{

	/**
	 * Built once per module instance, so every getExecutionShell call returns this same shell.
	 */
	private BinningExecutionShell shellReference = new BinningExecutionShell();
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor, but its getters return fixed literals, so
		// the values never change.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "binningexecutionshell";
			}
			
			@Override
			public String getVendor() {
				return "ExampleVendor";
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
				return "(c) Copyright ExampleVendor 2012";
			}
		};
	}

	@Override
	public ExecutionShell getExecutionShell() {
		return shellReference;
	}

}
