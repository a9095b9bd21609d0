/*
 * Plugs the binning execution shell into the module system: it describes itself through a fixed
 * descriptor, hands out one shell instance, and installs the binning component provider on boot
 * and uninstalls it on release.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created with the module, so every getExecutionShell call returns this same instance.
	 */
	private BinningExecutionShell shellReference = new BinningExecutionShell();	
	
	public ModuleDescriptor getModuleDescriptor() {
		ModuleDescriptor rc = new ModuleDescriptor() {

			public String getModuleName() {
				return "binningexecutionshell";
			}

			public String getVendor() {
				return "Acme Software";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "101";
			}

			public String getCopyright() {
				return "(c) Copyright Acme Software 2012";
			}
		};
		return rc;
	}
 
	public ExecutionShell getExecutionShell() {
		return shellReference;
	}

	/** Also offers the binning component to the streams. */
	@Override
	public void boot() {
		super.boot();
		BinningComponentProvider.install();
	}

	@Override
	public void release() {
		// Uninstalled before the superclass release, reversing the order used in boot.
		BinningComponentProvider.uninstall();
		super.release();
	}
}
