/*
 * Exposes a map-reduce data-parallel job as an execution shell module, describing it with fixed
 * identifying strings.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every getExecutionShell call returns this same job
	 * object.
	 */
	private DPMapReduceJob shellInstance = new DPMapReduceJob();
	
	@Override
	public ExecutionShell getExecutionShell() {
		 return shellInstance;
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		
		// A new anonymous descriptor is built on each call, though each getter returns a constant.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "mapreducedataparallel";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "2.0.0.1";
			}

			public String getBuild() {
				return "46";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
