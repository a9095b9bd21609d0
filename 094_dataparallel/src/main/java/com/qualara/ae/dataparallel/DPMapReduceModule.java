/*
 * Exposes a data-parallel map-reduce job to the execution framework as a releasable module,
 * supplying one job instance as its execution shell and a descriptor of constant identifying
 * strings.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created once per module object, so every getExecutionShell call returns this same job.
	 */
	private DPMapReduceJob shellInstance = new DPMapReduceJob();

	@Override
	public ExecutionShell getExecutionShell() {
		return shellInstance;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values never change.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "mapreducedataparallel";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getBuild() {
				return "101";
			}

			@Override
			public String getCopyright() {
				
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
}
