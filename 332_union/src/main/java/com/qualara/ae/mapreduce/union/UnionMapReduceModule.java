/*
 * Plugs a union map-reduce director into the execution shell framework. The module creates one
 * UnionDirectorExecShell when it is constructed and hands it out. It also reports fixed
 * identifying metadata through an anonymous descriptor.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

    /**
     * Created once per module instance. getExecutionShell returns this same object on every call,
     * so callers share its state.
     */
    private UnionDirectorExecShell myShell = new UnionDirectorExecShell();

    @Override
    public ExecutionShell getExecutionShell() {
        return myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor object is built on each call, but every getter returns a constant
        // literal.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreduceunion";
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
                return "101";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }

        };
    }

}
