package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module descriptor of binningexecutionshell module.
 * 
 * @see BinningExecutionShell
 * 
 */
public class BinningExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	/**
	 * instance reference of binningexecutionshell
	 */
	private BinningExecutionShell shellReference = null;

	/**
	 * Default constructor.
	 */
	public BinningExecutionEnvModule() {
		// The shell is created once per module, so every getExecutionShell call returns this same
		// instance and it is never null after construction.
		shellReference = new BinningExecutionShell();
	}

	/**
	 * This method returns module descriptor for binningexecutionshell module
	 * returning module details like Name,version,build,vendor, copyright
	 * details.
	 * 
	 * @return ModuleDescriptor instance of binningexecutionshell.
	 * 
	 * @see ModuleDescriptor
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, but all its values are fixed literals,
		// so repeated calls report the same details.
		return new ModuleDescriptor() {

			/**
			 * This method returns the name of the module
			 * 
			 * 
			 * @return execution shell module name.
			 */
			public String getModuleName() {
				return "binningexecutionshell";
			}

			/**
			 * This method returns the name of the vendor
			 * 
			 * 
			 * @return vendor name that developed shell.
			 */
			public String getVendor() {
				return "Example Vendor";
			}

			/**
			 * This method returns version of the module
			 * 
			 * 
			 * @return version of shell.
			 */
			public String getVersion() {
				return "3.6.0.0";
			}

			/**
			 * This method returns build number of module
			 * 
			 * 
			 * @return build number of module.
			 */
			public String getBuild() {
				return "358";
			}

			/**
			 * This method returns copy right information of module
			 * 
			 * 
			 * @return copyright information.
			 */
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

	/**
	 * This method returns binningexecutionshell reference.
	 * 
	 * @return binningexecutionshell instance reference
	 * 
	 * @see BinningExecutionShell
	 */
	public ExecutionShell getExecutionShell() {
		// Returns the instance created in the constructor rather than a new shell.
		return shellReference;
	}
}
