/*
 * Hands the host framework one sort director execution shell and a descriptor for this module;
 * getExecutionShell returns the same shell object on every call.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * This module provides a sort implementation through its execution shell.
 * 
 * The module is registered under the name "mapreducesort".
 *
 */
public class SortMapReduceModule extends AbstractExecutionShellModule 
	implements ReleasableModule
{
	/**
	 * Made once when the module is constructed, so the shell and any state it keeps live as long
	 * as this module instance.
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();
	
    @Override
    public ExecutionShell getExecutionShell()
    {
    	return myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on each call, but every getter returns a fixed string,
        // so all descriptors report the same values.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
            	return "mapreducesort";
            }


            public String getVendor()
            {
                return "IBM";
            }
            
            public String getVersion()
            {
                return "3.6.0.0";
            }

            public String getBuild()
            {
                return "358";
            }

            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
