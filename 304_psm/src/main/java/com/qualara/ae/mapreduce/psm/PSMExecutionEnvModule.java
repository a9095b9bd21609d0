/*
 * Registers a PsmJob as the execution shell of a releasable module, giving the framework one shell
 * object per module instance plus a descriptor of fixed identifying strings.
 */
package com.qualara.ae.mapreduce.psm;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class PSMExecutionEnvModule extends AbstractExecutionShellModule
        implements ReleasableModule {

    /**
     * Created once with the module, so every getExecutionShell call hands back this same PsmJob
     * rather than a fresh one.
     */
    private PsmJob myShell = new PsmJob();

    @Override
    public ExecutionShell getExecutionShell() {
        return this.myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // Each call builds a new anonymous descriptor, but all its values are constant literals.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "mapreducepsm";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "39";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
