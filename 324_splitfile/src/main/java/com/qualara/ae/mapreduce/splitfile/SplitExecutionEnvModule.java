package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * The module class representing the folder.
 * 
 * The load module component instantiates this class to locate an execution
 * shell, and the registration module component uses this class to get the
 * descriptor of the map-reduce split file module.
 * 
 */
public class SplitExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	
	/** {@inheritDoc} */
	public ExecutionShell getExecutionShell() {
		// return the shell instance held by this module
		return myShell;
	}
	
	/**
	 * Created once with the module, so every getExecutionShell call returns this same SplitterJob
	 * instance rather than a new shell.
	 */
	private SplitterJob myShell = new SplitterJob();

	/** {@inheritDoc} */
	public ModuleDescriptor getModuleDescriptor() {
		// create and return an instance of the descriptor
		return new ModuleDescriptor() {
			/** {@inheritDoc} */
			public String getModuleName() {
				// A new descriptor object is built on each call, but every getter returns a
				// constant, so callers always see identical values.
				return "mapreducesplitfile"; //$NON-NLS-1$
			}

			/** {@inheritDoc} */
			public String getVendor() {
				return "IBM";
			}

			/** {@inheritDoc} */
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			/** {@inheritDoc} */
			public String getBuild() {
				return "129"; //$NON-NLS-1$
			}

			/** {@inheritDoc} */
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
			
		};
	}
}
