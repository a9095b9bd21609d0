/*
 * Exposes a map-reduce job as an execution shell module: a single DPMapReduceJob is created with
 * the module and returned by getExecutionShell, while getModuleDescriptor reports fixed identity
 * strings.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/*
 * Execution Shell for data-parallel functions, implementation of 
 * execution shell module
 */
public class DPMapReduceModule extends AbstractExecutionShellModule 
                                                           implements ReleasableModule { 
	
	/**
	 * Created once per module, so every getExecutionShell call shares this one job object and any
	 * state it holds.
	 */
	private DPMapReduceJob shellInstance = new DPMapReduceJob();
	
	public ExecutionShell getExecutionShell() {
	
		return shellInstance;
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on every call, but its values are constants, so each
		// descriptor reports the same module identity.
		ModuleDescriptor m = new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducedataparallel";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.0.0.1";
			}

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
		};
		return m;
	}

}
