/*
 * Makes the task-parallel execution shell available to the engine as a releasable module.
 * getExecutionShell returns the shell created with the module, and getModuleDescriptor gives its
 * fixed name, vendor, version and build.
 */
package com.qualara.ae.taskparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * The "mapreducetaskparallel" module: adds the task-parallel shell to the engine.
 */
public class TPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
    /**
     * Created once per module, so every getExecutionShell call returns the same shell; that shell
     * still makes a new runner on each getRunner call.
     */
    private TPDirectorExecShell shell = new TPDirectorExecShell();

    public ExecutionShell getExecutionShell() {
        return shell;
    }

    /**
     * Builds a new anonymous descriptor on each call; its values are constants.
     */
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "mapreducetaskparallel";
            }

            public String getVendor() {
                return "Qualara";
            }

            public String getVersion() {
                return "1.0.0";
            }

            public String getBuild() {
                return "1";
            }

            public String getCopyright() {
                return "";
            }
        };
    }
}
