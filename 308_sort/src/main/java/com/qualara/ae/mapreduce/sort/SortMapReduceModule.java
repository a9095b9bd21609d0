/*
 * Packages a sort map-reduce execution shell as a releasable module, giving the framework one
 * shell instance created with the module and a descriptor of fixed identification strings.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SortMapReduceModule extends AbstractExecutionShellModule
        implements ReleasableModule {

    // instance of exe shell
    private SortDirectorExecShell myShell = new SortDirectorExecShell();

    @Override
    public ExecutionShell getExecutionShell() {
        // Every call returns the same field instance, so all callers share one shell.
        return myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but because every getter returns a literal,
        // all descriptors report identical values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreducesort";
            }

            @Override
            public String getVendor() { return "Acme Systems"; }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "129";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Systems 2012";
            }
        };
    }
}
