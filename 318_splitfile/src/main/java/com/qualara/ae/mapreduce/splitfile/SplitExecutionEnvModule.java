/*
 * Exposes a split-file job as a releasable execution-shell module. One SplitterJob is created with
 * the module and handed out as its shell, and a descriptor with fixed identifying strings is built
 * on request.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {
	/**
	 * Made once per module instance, so every getExecutionShell call returns this same object.
	 */
	private SplitterJob myShell = new SplitterJob();

	/**
	 * Default constructor.
	 * 
	 * @category Constructor
	 */
	public SplitExecutionEnvModule() {
	}

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but its getters return only constant
		// strings, so every copy reports identical values.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducesplitfile"; //$NON-NLS-1$
			}

			public String getVendor() {
				return "Acme Vendor"; //$NON-NLS-1$
			}

			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			public String getBuild() {
				return "319"; //$NON-NLS-1$
			}

			public String getCopyright() {
				return "(c) Copyright Acme Vendor 2012"; //$NON-NLS-1$
			}

		};
	}
	
}
