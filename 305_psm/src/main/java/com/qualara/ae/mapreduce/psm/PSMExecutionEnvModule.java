/*
 * Registers one PsmJob with the module framework as its execution shell, and describes the module
 * under the fixed name "mapreducepsm".
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule 
	implements ReleasableModule
{
	/**
	 * Created once per module instance, so every getExecutionShell call returns this same object.
	 */
	private PsmJob myShell = new PsmJob();
	
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor whose values never change.
		return new ModuleDescriptor(){
			public String getModuleName() {
				return "mapreducepsm";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "406";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
		};
	}

	public ExecutionShell getExecutionShell() {
		return this.myShell;
	}
}
