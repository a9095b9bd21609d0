/*
 * Supplies a module's fixed identification details through a descriptor and hands out one binning
 * execution shell that is created along with the module.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module that describes itself and supplies a single BinningExecutionShell.
 *
 */
public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {
	
	/**
	 * Created once when the module is constructed, so every caller of getExecutionShell shares
	 * this same instance and its state.
	 */
	private BinningExecutionShell shellReference = new BinningExecutionShell();
	
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but all of its values are constant
		// literals.
		ModuleDescriptor desc = new ModuleDescriptor() {
			public String getModuleName() {
				return "binningexecutionshell";
			}
			public String getVendor() {
				return "Example Vendor";
			}
			public String getVersion() {
				return "3.5.0.0";
			}
			public String getBuild() {
				return "3";
			}
			public String getCopyright() {
				return "(c) Copyright Example Vendor Corp. 2012";
			}
		
		};
		return desc;
	
	}
	
	public ExecutionShell getExecutionShell() {
		return shellReference;
	}
}
