/*
 * Plugs a map-reduce join into the execution-shell module framework, holding one
 * JoinDirectorExecShell for the module's lifetime and reporting fixed identifying metadata through
 * an anonymous ModuleDescriptor.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {
    
    /**
     * Created once per module instance, so every getExecutionShell call returns the same shell
     * object.
     */
    private JoinDirectorExecShell myShell = new JoinDirectorExecShell();
    
    @Override
    public ExecutionShell getExecutionShell() {
        return myShell;
    }
    

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new descriptor on each call, but every getter returns a constant string, so all
        // descriptors report identical metadata.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreducejoin";
            }

            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
