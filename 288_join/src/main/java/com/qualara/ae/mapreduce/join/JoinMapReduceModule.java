/*
 * Supplies a join module to the execution shell framework. One shell instance is created along
 * with the module and returned on every request. The module identifies itself through a descriptor
 * made entirely of fixed strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * 
 * Module providing mapreduce style join functionality.
 * 
 */
public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

    // Functionality is implemented by the execution shell
    private JoinDirectorExecShell myShell = new JoinDirectorExecShell();
    
    @Override
    public ExecutionShell getExecutionShell() {
        // Returns the same instance on every call, so all callers share one shell and any state it
        // holds.
        return myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on each call. Its values are constants, so every
        // instance reports identical identity details.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreducejoin";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "2.1.0.1";
            }

            @Override
            public String getBuild() {
                return "151";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }

        };
    }

}
