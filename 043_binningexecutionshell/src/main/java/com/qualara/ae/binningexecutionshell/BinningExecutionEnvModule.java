/*
 * Plugs a binning execution shell into the module framework: the constructor builds one shell,
 * each getExecutionShell call returns that same instance, and the descriptor reports fixed
 * identity strings.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class BinningExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule {

    /**
     * Assigned only in the constructor, so all callers share one shell.
     */
    private BinningExecutionShell shellReference;

    public BinningExecutionEnvModule() {
        super();
        shellReference = new BinningExecutionShell();
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor per call; its values are constants, so every instance
        // reports identical fields.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "binningexecutionshell";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "319";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

    public ExecutionShell getExecutionShell() {
        return shellReference;
    }

}
