/*
 * Registers a union map-reduce director shell with the execution-shell module framework and
 * reports fixed identifying metadata for the module.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
	
    /**
     * Created once with the module, so every caller of getExecutionShell gets this same instance
     * and shares its state.
     */
    private UnionDirectorExecShell myShell = new UnionDirectorExecShell();

	@Override
	public ExecutionShell getExecutionShell() {
        return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call, but every getter returns a constant
		// string.
		return new ModuleDescriptor(){
			@Override
			public String getModuleName() {
				return "mapreduceunion";
			}

			@Override
			public String getVendor() {
				return "ExampleVendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2012";
			}
		};
	}
}
