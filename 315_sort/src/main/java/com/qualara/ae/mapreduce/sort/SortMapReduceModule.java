/*
 * Plugs a sort job into the execution-shell framework as a releasable module: the constructor
 * builds one SortDirectorExecShell, and every getExecutionShell call returns that same instance,
 * while getModuleDescriptor reports fixed identity strings.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

  private SortDirectorExecShell myShell = null;

  public SortMapReduceModule() {
    myShell = new SortDirectorExecShell();
  }

  @Override
  public ExecutionShell getExecutionShell() {
    return myShell;
  }

  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // Each call builds a new anonymous descriptor, but its values are constants, so every call
    // describes the same module.
    return new ModuleDescriptor() {
      public String getModuleName() {
        return "mapreducesort";
      }
      public String getVendor() {
        return "Example Vendor";
      }
      public String getVersion() {
        return "3.5.0.0";
      }
      public String getBuild() {
        return "319";
      }
      public String getCopyright() {
        return "(c) Copyright Example Vendor 2012";
      }
    };
  }
}
