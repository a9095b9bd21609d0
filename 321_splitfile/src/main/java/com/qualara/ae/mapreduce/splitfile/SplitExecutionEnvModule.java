/*
 * Supplies a releasable module that hands out one split-file execution shell, created with the
 * module, and describes itself through an anonymous descriptor of fixed strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module that provides the split-file execution shell.
 */
public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements
        ReleasableModule {

    /**
     * Every getExecutionShell call returns this same instance, so any state it keeps is shared by
     * all callers.
     */
    private SplitterJob myShell = new SplitterJob();

    public ExecutionShell getExecutionShell() {
        return myShell;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A fresh descriptor is built on each call, but its values are constants, so results never
        // differ.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "mapreducesplitfile";
            }

            public String getVendor() {
                return "Acme";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "3";
            }

            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2012";
            }
        };
    }
}
