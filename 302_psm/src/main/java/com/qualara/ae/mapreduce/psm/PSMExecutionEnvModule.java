/*
 * Registers a module that supplies a PsmJob as its execution shell and describes itself with fixed
 * descriptor strings.
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	/**
	 * Created once with the module and handed out unchanged, so every caller of getExecutionShell
	 * shares this one shell.
	 */
	private PsmJob myShell = new PsmJob();

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, though its values never change.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "mapreducepsm";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "319";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

	/**
	 * Returns the execution shell instance
	 */
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

}
