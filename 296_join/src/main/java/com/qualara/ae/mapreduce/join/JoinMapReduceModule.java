/*
 * Connects a join MapReduce module to the execution shell framework. Each module instance holds
 * one JoinDirectorExecShell and hands it out from getExecutionShell. getModuleDescriptor reports
 * fixed identity strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements
        ReleasableModule {

    /**
     * Created once per module instance, so every getExecutionShell caller shares this shell and
     * any state it keeps.
     */
    private JoinDirectorExecShell myShell = new JoinDirectorExecShell();

    @Override
    public ExecutionShell getExecutionShell() {
        return myShell;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new descriptor object on each call, so callers should compare its values rather
        // than object identity.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreducejoin";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "406";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

        };
    }

}
