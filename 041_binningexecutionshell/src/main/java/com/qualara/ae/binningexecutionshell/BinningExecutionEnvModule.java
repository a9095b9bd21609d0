package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Class to describe the environment module for the discretization execution shell.
 * 
 */
public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * One shell is created per module instance, and every call to getExecutionShell returns that
	 * same object, so all callers share it.
	 */
	private BinningExecutionShell shellReference;

	public BinningExecutionEnvModule() {
		// Created in the constructor so that getExecutionShell never returns null, as its contract
		// requires.
		this.shellReference = new BinningExecutionShell();
	}

	/**
	 * Describes the binning execution shell module
	 * 
	 * @return ModuleDescriptor the module descriptor for this environment module
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		final String moduleName = "binningexecutionshell"; //$NON-NLS-1$
		final String moduleVersion = "3.5.0.0"; //$NON-NLS-1$

		// A new descriptor is built on each call, but every one reports the same fixed values.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return moduleName;
			}

			@Override
			public String getVendor() {
				return "Examplesoft"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return moduleVersion;
			}

			@Override
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Examplesoft Corp. 2012"; //$NON-NLS-1$
			}
		};
	}


	/**
	 * Gets an execution environment based upon a non null need upstream of this interface.
	 * 
	 * @return ExecutionShell the execution environment. This should never return null.
	 */
	@Override
	public ExecutionShell getExecutionShell() {
		return shellReference;
	}


}
