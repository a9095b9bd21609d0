/*
 * Exposes one PsmJob as this module's execution shell and supplies a constant descriptor that
 * names the module "mapreducepsm".
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every getExecutionShell call returns this same job
	 * object.
	 */
	private PsmJob myShell = new PsmJob();

	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, though every value it returns is
		// constant.
		ModuleDescriptor descriptor = new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducepsm";
			}

			public String getVendor() {
				return "Sample Vendor";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "29";
			}

			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2012";
			}
		};
		return descriptor;
	}

}
