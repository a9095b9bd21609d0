/*
 * Plugs one PsmJob into the module framework as its execution shell and reports a fixed descriptor
 * naming the module "mapreducepsm".
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {
	private PsmJob myShell;

	public PSMExecutionEnvModule() {
		// Created once per module instance, so every getExecutionShell call hands back this same
		// shell object.
		myShell = new PsmJob();
	}
	
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, but every value it returns is a
		// constant.
		return new ModuleDescriptor() {
			public String getModuleName() { return "mapreducepsm"; }

			public String getVendor() { return "Example Vendor"; }

			public String getVersion() { return "3.5.0.0";	}

			public String getBuild() { return "3"; }

			public String getCopyright() { return "(c) Copyright Example Vendor 2012"; }

		};
	}
}
