/*
 * Exposes one SplitterJob as the execution shell of a releasable module, and describes the module
 * with fixed strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements
		ReleasableModule {

	/**
	 * Created together with the module, so every getExecutionShell call returns this same
	 * instance.
	 */
	private SplitterJob myShell = new SplitterJob(); 
	
    @Override
    public ExecutionShell getExecutionShell() {
        return myShell;
    }

    @Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, but each of its getters returns a
		// constant string.
		return new ModuleDescriptor(){

			public String getModuleName() {
				return "mapreducesplitfile";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "358"; 
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012"; 
			}
		};
	}
}
