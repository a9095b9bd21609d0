/*
 * Plugs a sort job into the execution-shell framework as a releasable module. The constructor
 * builds one SortDirectorExecShell, which every getExecutionShell call hands back.
 * getModuleDescriptor reports fixed identity strings for the module.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{
    /**
     * Created once per module instance and never reassigned, so all callers of getExecutionShell
     * share the same shell object.
     */
    private SortDirectorExecShell myShell;
    
    public SortMapReduceModule()
    {
       myShell = new SortDirectorExecShell();
    }
    
    /**
     * {@inheritDoc}
     */
    public ExecutionShell getExecutionShell()
    {
     return myShell;
    }
    
    public  ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, but its values are constants, so
        // separate calls report identical data.
        ModuleDescriptor descriptor = new ModuleDescriptor() {

            /**
             * {@inheritDoc}
             */
            public String getModuleName() {
                return "mapreducesort";
            }
            
            /**
             * {@inheritDoc}
             */            
            public String getVendor(){
                return "Acme Analytics";
            }
            
            /**
             * {@inheritDoc}
             */ 
            public String getVersion(){
                return "3.6.0.0";
            }
            
            /**
             * {@inheritDoc}
             */ 
            public String getBuild(){
                return "39";
            }
            
            /**
             * {@inheritDoc}
             */ 
            public String getCopyright(){
                return "(c) Copyright Acme Analytics 2012";
            }
        };        
        return descriptor;
    }

}
