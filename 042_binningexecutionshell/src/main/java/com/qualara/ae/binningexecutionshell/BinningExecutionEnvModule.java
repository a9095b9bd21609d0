/*
 * Exposes one binning execution shell to the module framework: the constructor creates the shell
 * once, and the module returns it together with fixed descriptive metadata.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {
	/**
	 * Created once per module and never replaced, so every getExecutionShell call returns the same
	 * instance.
	 */
	private BinningExecutionShell shellReference;
	
	public BinningExecutionEnvModule() {
		shellReference = new BinningExecutionShell();
	}

	
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call, and every value it reports is a fixed
		// literal.
		return new ModuleDescriptor() { 
			@Override
			public String getModuleName() {
				return "binningexecutionshell";
			}
 
			@Override 
			public String getVendor() { 
				return "IBM"; 
			} 
 
			@Override 
			public String getVersion() { 
				return "2.0.0.1"; 
			} 
 
			@Override 
			public String getBuild() { 
				return "46"; 
			} 
 
			@Override 
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			} 
		};
	}


	public ExecutionShell getExecutionShell() {
		return shellReference;
	}
}
