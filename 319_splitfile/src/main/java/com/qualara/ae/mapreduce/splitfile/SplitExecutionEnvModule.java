/*
 * Plugs a SplitterJob into the execution-shell module framework and reports fixed module identity
 * strings through an anonymous descriptor.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every getExecutionShell call returns this same shell
	 * and any state it holds is shared.
	 */
	private SplitterJob myShell = new SplitterJob();
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A fresh descriptor is built on each call, but all its values are constants.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducesplitfile";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "2.1.0.1";
			}

			public String getBuild() {
				return "151";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}

		};
	}

}
