package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * This class implements the module contract for the multi-node data-parallel
 * transformation. It is responsible for returning the shell implementation and
 * providing information about this module.
 * 
 */
public class DPMapReduceModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	/**
	 * One job is created with the module and every getExecutionShell call returns that same
	 * instance, so any state it holds is shared between callers.
	 */
	private DPMapReduceJob shellInstance = new DPMapReduceJob();

	@Override
	public ExecutionShell getExecutionShell() {
		return shellInstance;
	}

	public ModuleDescriptor getModuleDescriptor() {

		// Each call builds a new descriptor, but its values are fixed strings.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducedataparallel";
			}

			/** Vendor 'name'. */
			public String getVendor() {
				return "Example Vendor";
			}

			/** Module 'version'. */
			public String getVersion() {
				return "3.5.0.0";
			}

			/** Module 'build'. */
			public String getBuild() {
				return "319";
			}

			/** Module 'copyright'. */
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}

		};
	}
}
