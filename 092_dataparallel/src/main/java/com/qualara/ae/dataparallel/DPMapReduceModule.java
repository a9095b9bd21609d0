/*
 * Registers a map-reduce data-parallel job with the execution shell framework as a releasable
 * module, handing out one job instance and a fixed descriptor.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements
        ReleasableModule {
    /**
     * One job is created per module object, and every getExecutionShell call returns that same
     * instance, so all callers share its state.
     */
    private DPMapReduceJob shellInstance = new DPMapReduceJob();

    public ExecutionShell getExecutionShell() {
        return shellInstance;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but all its values are constants, so
        // repeated calls describe the same module.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "mapreducedataparallel";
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
}
