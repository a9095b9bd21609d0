package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule
implements ReleasableModule {

    /**
     * Created once with the module and returned by every getExecutionShell call, so all callers
     * share this single shell instance.
     */
    private SplitterJob    myShell = new  SplitterJob();
    
    public SplitExecutionEnvModule() {
    }

    @Override
    public ExecutionShell getExecutionShell() {
        return myShell;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
    	// Each call builds a new anonymous descriptor, but every getter returns a constant, so
    	// repeated calls report identical metadata.
    	return new  ModuleDescriptor() {  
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
    			return "3.1.0.0";
    		} 
    		@Override 
    		public String getBuild() { 
    			return "130";
    		} 
    		@Override 
    		public String getCopyright() { 
    			return "(c) Copyright IBM Corp. 2012";
    		} 
    	};
   }

}
