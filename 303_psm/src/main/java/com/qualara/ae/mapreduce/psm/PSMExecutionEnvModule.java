package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule{
	
	/**
	 * Created once per module, so every getExecutionShell call returns this same instance.
	 */
	private PsmJob myShell = new PsmJob();
	

	@Override
	public ExecutionShell getExecutionShell() {
			return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A fresh anonymous descriptor is built on each call, holding only constant strings.
		ModuleDescriptor md = new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "mapreducepsm" ;
			}
			@Override
			public String getVendor() {
				return "IBM";
			}
			@Override
			public String getVersion() {
				return "3.1.0.0";
			}
			
			@Override
			public String getBuild() {
				return "130";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
		return md;
	}

}
