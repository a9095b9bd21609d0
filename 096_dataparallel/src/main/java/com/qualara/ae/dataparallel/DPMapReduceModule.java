/*
 * Plugs a map-reduce job into the execution shell framework. The constructor builds one job
 * object, and every request for the shell returns that same object. A descriptor supplies fixed
 * identity strings for the module.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Created in the constructor, so it is never null once the module exists, and all callers of
	 * getExecutionShell share it.
	 */
	private DPMapReduceJob shellInstance;
	
	public DPMapReduceModule() {
		super();
		shellInstance = new DPMapReduceJob();
	}

    @Override
    public ExecutionShell getExecutionShell() {
        return shellInstance;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // Each call builds a new anonymous descriptor, but every value it returns is a constant
        // literal.
        return new ModuleDescriptor() {

            public String getBuild() {
                return "151";
            }

            public String getCopyright() {
                return "(c) Copyright Samplesoft 2012";
            }

            @Override
            public String getModuleName() {
                return "mapreducedataparallel";
            }

            @Override
            public String getVendor() {
                return "Samplesoft";
            }

            @Override
            public String getVersion() {
                return "2.1.0.1";
            }

        };
    }
}
