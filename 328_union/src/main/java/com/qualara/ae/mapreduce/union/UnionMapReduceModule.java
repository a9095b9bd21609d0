/*
 * Plugs a union map-reduce step into the execution shell framework by creating one
 * UnionDirectorExecShell per module and describing the module with fixed identifying strings.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{
    private UnionDirectorExecShell myShell = null;
    
    public UnionMapReduceModule()
    {
        // The shell is built once here, so every getExecutionShell call returns this same
        // instance.
        myShell = new UnionDirectorExecShell();
    }

    public ExecutionShell getExecutionShell()
    {
        return myShell;
    }

    public ModuleDescriptor getModuleDescriptor() {
    	// Each call builds a new anonymous descriptor, but all its values are constants.
    	return new ModuleDescriptor() {

			public String getModuleName() {
				return "mapreduceunion";
			}

			public String getVendor() {
				return "Examplesoft";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "319";
			}

			public String getCopyright() {
				return "(c) Copyright Examplesoft 2012";
			}
    		
    	};
    }
}
