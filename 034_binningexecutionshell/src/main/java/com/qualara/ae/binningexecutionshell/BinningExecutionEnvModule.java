package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module containing the Binning Execution Shell.
 */
public class BinningExecutionEnvModule extends AbstractExecutionShellModule
    implements ReleasableModule
{

    /**
     * Instance of the execution shell.
     */
    private BinningExecutionShell shellReference = new BinningExecutionShell();

    /**
     * The module descriptor.
     */
    @Override
    public ModuleDescriptor getModuleDescriptor()
    {

        // Each call builds a new anonymous descriptor object, but every such object reports the
        // same constant values.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return ("binningexecutionshell");
            }

            @Override
            public String getVendor()
            {
                return ("Acme Vendor");
            }

            @Override
            public String getVersion()
            {
                // Version and build are reported as separate strings.
                return "2.1.0.1";
            }

            @Override
            public String getBuild()
            {
                return "151";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Acme Vendor 2012";
            }
        };
    }

    /**
     * Returns an instance of the execution shell.
     */
    @Override
    public ExecutionShell getExecutionShell()
    {
        // Every call returns the one shell created when this module was constructed, so callers
        // share its state.
        return shellReference;
    }
}
