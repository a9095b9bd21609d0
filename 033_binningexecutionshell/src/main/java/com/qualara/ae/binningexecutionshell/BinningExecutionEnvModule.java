package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule 
	extends AbstractExecutionShellModule implements ReleasableModule{
	
	/**
	 * Created once per module object, so every getExecutionShell call returns this same instance.
	 */
	private BinningExecutionShell shellReference = new BinningExecutionShell();
	
	public BinningExecutionEnvModule(){}
	
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, but its values are constants, so every
		// call reports the same data.
		return new ModuleDescriptor()
		{

			public String getModuleName() {
				return "binningexecutionshell";
			}

			public String getVendor() {
				return "IBM";
			}

			public String getVersion() {
				return "3.1.0.0";
			}

			public String getBuild() {
				return "130";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
			
		};
	}
	
	public ExecutionShell getExecutionShell(){
		return shellReference;
	}
}
