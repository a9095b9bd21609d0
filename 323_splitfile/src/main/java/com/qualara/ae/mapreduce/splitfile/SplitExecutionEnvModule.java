/*
 * Registers a splitter job with the execution-shell framework as a releasable module. The shell is
 * created once per module and returned unchanged, while a descriptor supplies fixed identity
 * strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule
		implements ReleasableModule {

	/**
	 * Created eagerly, so every getExecutionShell call returns this same object and any state it
	 * keeps is shared among callers.
	 */
	private SplitterJob myShell = new SplitterJob();
	
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, so callers get separate objects carrying
		// identical constant values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "mapreducesplitfile"; //$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "ExampleVendor"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2012"; //$NON-NLS-1$
			}
		};
	}

}
