/*
 * Registers a sort operation as a module: it builds one SortDirectorExecShell at construction,
 * returns that same shell on every request, and describes itself with fixed descriptor strings.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * MapReduce Module for a sort operation.
 */
public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * Assigned only in the constructor, so every getExecutionShell caller shares one instance.
	 */
	private SortDirectorExecShell myShell;
	
	public SortMapReduceModule() {
		myShell = new SortDirectorExecShell();
	}

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every instance reports identical
		// constant values.
		return new ModuleDescriptor() {
            public String getModuleName() {
                 return "mapreducesort";
            }
            public String getVendor() {
                 return "Example Vendor";
            }
            public String getVersion() {
                 return "3.0.0.1";
            }
            public String getBuild() {
                 return "302";
            }
            public String getCopyright() {
                 return "(c) Copyright Example Vendor 2012";
            }
        };
	}
}
