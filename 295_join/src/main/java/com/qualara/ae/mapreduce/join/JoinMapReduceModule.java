/*
 * Plugs a join director shell into the module framework. Each module instance creates one
 * JoinDirectorExecShell and returns that same object from every getExecutionShell call, while
 * getModuleDescriptor reports fixed identity strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule
{
    
    
    /**
     * Created once when the module is constructed, so every caller shares this one shell object.
     */
    private JoinDirectorExecShell myShell = new JoinDirectorExecShell();    
    
         //  interface implementation 
         public ExecutionShell  getExecutionShell(){
             return myShell;
         }
         
         public ModuleDescriptor getModuleDescriptor(){
            // Each call builds a new anonymous descriptor; its values are constants, so separate
            // calls return equal data in distinct objects.
            return new ModuleDescriptor() {
            
            public String getModuleName() {
                return "mapreducejoin";
            }
            
            /** Get the module vendor. **/
            public String getVendor() {
                return "Acme";
            }
            
            /** Get the version. **/
            public String getVersion() {
                return "3.5.0.0";
            }
            
            /** Get the build id. **/
            public String getBuild() {
                return "129";
            }
            


            /** Get copyright information. **/
            public String getCopyright() {
                return "(c) Copyright Acme 2012";
            }
         };
      }      
}
