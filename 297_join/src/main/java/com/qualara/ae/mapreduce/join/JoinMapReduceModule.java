/*
 * Plugs a join director into the execution-shell framework as a releasable module, handing out its
 * shell and a descriptor built from fixed strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule
        extends AbstractExecutionShellModule
        implements ReleasableModule
	{
	 /**
	  * Created once per module instance; every getExecutionShell call returns this same shell.
	  */
	 private JoinDirectorExecShell myShell = new JoinDirectorExecShell();
	 
	 
	 public ExecutionShell getExecutionShell()
	    {
	    return myShell;
	    }
	
	 public ModuleDescriptor getModuleDescriptor()
	    {
	        // Each call builds a new anonymous descriptor, but its values never change between
	        // calls.
	        return new ModuleDescriptor()
	        {
	            public String getModuleName() {  return "mapreducejoin"; }
	            public String getVendor() {  return "Example Vendor"; }
	            public String getVersion() {  return "3.6.0.0"; }
	            public String getBuild() {  return "39"; }
	            public String getCopyright() {  return "(c) Copyright Example Vendor 2012";  } 
	        };
	    }
}
