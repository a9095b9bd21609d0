/*
 * Exposes a data-parallel map-reduce job as a loadable, releasable execution-shell module. One job
 * object is created with the module and returned by every getExecutionShell call, and
 * getModuleDescriptor reports fixed identification strings.
 */
package com.qualara.ae.dataparallel;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class DPMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{

    /**
     * Created once per module instance, so all callers of getExecutionShell share this object and
     * any state it holds.
     */
    private DPMapReduceJob shellInstance = new DPMapReduceJob();
    
    @Override
    public ExecutionShell getExecutionShell()
    {
        return shellInstance;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on each call. Its getters return constant strings, so
        // separate descriptors are distinct objects that report identical values.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "mapreducedataparallel";
            }
 
            @Override
            public String getVendor()
            {
                return "Sample Systems";
            }
 
            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }
            
            @Override
            public String getBuild()
            {
                return "29";
            }
 
            @Override
            public String getCopyright()
            {
                // Both operands are literals, so Java joins them into a single compile-time
                // constant.
                return "(c) Copyright " + "Sample Systems 2012";
            }
		};
	}

}
