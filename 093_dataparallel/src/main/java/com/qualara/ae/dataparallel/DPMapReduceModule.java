/*
 * Exposes a map-reduce data-parallel job as an execution shell module, returning the same job
 * instance each time and a descriptor of fixed identity strings.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements
		ReleasableModule {

    /**
     * Created once with the module, so every getExecutionShell call returns this one shared job.
     */
    private DPMapReduceJob shellInstance = new DPMapReduceJob();
	
	public ExecutionShell getExecutionShell() {
		return shellInstance;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Built anew on each call; all values are constants.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreducedataparallel";
			}

			public String getVendor() {
				return "Examplesoft";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "358";
			}

			public String getCopyright() {
				return "(c) Copyright Examplesoft 2012";
			}
		};
	}
}
