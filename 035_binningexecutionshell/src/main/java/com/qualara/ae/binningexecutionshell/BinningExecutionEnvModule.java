/*
 * Packages a binning execution shell as a loadable module. One shell instance is created with the
 * module and returned on every getExecutionShell call, while getModuleDescriptor supplies fixed
 * build, version and naming metadata.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	/**
	 * Execution shell reference
	 */
	private BinningExecutionShell shellReference;
	
	/**
	 * Default constructor that instantiates execution shell reference.
	 *
	 */
	public BinningExecutionEnvModule() {
		// Created once here, so every caller of getExecutionShell shares this same shell for the
		// module's lifetime.
		shellReference = new BinningExecutionShell();
	}
	
	/**
	 * @return Module descriptor for binning module.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, but its values are constants, so
		// repeated calls report identical metadata.
		return new ModuleDescriptor() {

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor Corp. 2012";
			}

			public String getModuleName() {
				return "binningexecutionshell";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.0.0.1";
			}
			
		};
	}
	/* (non-Javadoc)
	 * @see com.qualara.ae.executionshelldef.AbstractExecutionShellModule#getExecutionShell()
	 */
	@Override
	public ExecutionShell getExecutionShell() {
		return shellReference;
	}
}
