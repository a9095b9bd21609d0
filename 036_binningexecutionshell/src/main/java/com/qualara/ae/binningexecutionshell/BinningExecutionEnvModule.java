/*
 * Bootstraps the module: it builds one BinningExecutionShell when the module is constructed,
 * returns that instance from getExecutionShell, and reports fixed identity strings through a
 * descriptor.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 *	Bootstrap point for binningexecutionshell module
 */
public class BinningExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule
{
	/**
	 * Created eagerly with the module object, so the shell exists before any caller asks for it.
	 */
	private BinningExecutionShell shellReference = new BinningExecutionShell();
	
	public BinningExecutionEnvModule()
	{
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor, but all its values are constant literals.
		ModuleDescriptor desc = new ModuleDescriptor()
		{

			public String getBuild() {
				return "39";
			}

			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}

			public String getModuleName() {
				return "binningexecutionshell";
			}

			public String getVendor() {
				return "Example Corp";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

		};

		return desc;
	}

	
	@Override
	public ExecutionShell getExecutionShell() {
		// Returns the field rather than a new shell, so repeated calls yield the same object.
		return shellReference;
	}

	
}
