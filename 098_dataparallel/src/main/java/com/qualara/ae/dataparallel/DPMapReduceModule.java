/*
 * Exposes a map-reduce data-parallel execution shell as a releasable module, pairing it with a
 * descriptor of fixed identifying strings that getModuleDescriptor rebuilds as a new anonymous
 * object on each call.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
	/**
	 * Created once with the module, so every getExecutionShell call returns this same job
	 * instance.
	 */
	private DPMapReduceJob shellInstance = new DPMapReduceJob();

	public ExecutionShell getExecutionShell() {
		return shellInstance;
	}

	public ModuleDescriptor getModuleDescriptor() {

		return new ModuleDescriptor() {

			public String getBuild() {
				return "130";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor Corp. 2012";
			}

			public String getModuleName() {
				return "mapreducedataparallel";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.1.0.0";
			}

		};
	}
}
