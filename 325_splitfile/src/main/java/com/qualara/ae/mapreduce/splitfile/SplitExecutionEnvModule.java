/*
 * Exposes the split-file job to the execution-shell framework: one SplitterJob is made with the
 * module and returned from every getExecutionShell call. Module identity comes from a descriptor
 * whose getters return only fixed strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Split file execution env module. This module provides the execution
 * shell that runs the map-reduce split file job, and describes itself
 * through its module descriptor.
 */
public class SplitExecutionEnvModule extends
        AbstractExecutionShellModule implements ReleasableModule {

    /**
     * Created once per module instance, so any state the job keeps is shared by every caller of
     * getExecutionShell.
     */
    private SplitterJob myShell = new SplitterJob();

    @Override
    public ExecutionShell getExecutionShell() {
         return  myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call; separate calls give distinct objects
        // that report identical constant values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "mapreducesplitfile";
            }

            @Override
            public String getVendor() {
                return "IBM";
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
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
