/*
 * Exposes a data-parallel map-reduce job as a releasable execution shell module, handing out one
 * job instance plus fixed descriptor metadata.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{
	/**
	 * Created once in the constructor, so every getExecutionShell call returns this same job
	 * object.
	 */
	private DPMapReduceJob shellInstance;
	
	public DPMapReduceModule()
	{
		shellInstance = new DPMapReduceJob();
	}
	
	public ExecutionShell getExecutionShell() 
	{
		return shellInstance;
	}

	public ModuleDescriptor getModuleDescriptor() 
	{
		// Builds a new anonymous descriptor on each call; its values are constants.
		return new ModuleDescriptor(){

			public String getModuleName() {
				return "mapreducedataparallel";
			}
			
			public String getVendor() {
				return "IBM";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "3";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

}
