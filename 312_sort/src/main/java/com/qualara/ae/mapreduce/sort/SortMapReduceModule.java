/*
 * Supplies the map-reduce sort module's execution shell and a descriptor of fixed identifying
 * strings.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every getExecutionShell call returns this same shell
	 * object.
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();
	@Override
	public ExecutionShell getExecutionShell() {
		
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but its values are constants, so all calls
		// report identical data.
		return new ModuleDescriptor(){

			@Override
			public String getModuleName() {
				return "mapreducesort";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "2.1.0.1";
			}

			@Override
			public String getBuild() {
				return "151";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
		};
	}

}
