/*
 * Plugs a PsmJob shell into the execution-shell module framework: each module instance holds one
 * shell, returns it on every request, and describes itself under the name mapreducepsm.
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {
	/**
	 * Built with the module, so repeated getExecutionShell calls share this one shell and its
	 * state.
	 */
	private PsmJob myShell = new PsmJob();

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are fixed literals.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "mapreducepsm";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
