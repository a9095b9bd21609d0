package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module that provides the union map-reduce execution shell.
 */
public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

  private UnionDirectorExecShell myShell;

  /**
   * Creates the module together with its execution shell.
   */
  public UnionMapReduceModule() {
    super();

    // The shell is built once here, so getExecutionShell returns this same instance for the whole
    // lifetime of the module.
    myShell = new UnionDirectorExecShell();
  }

  /**
   * Returns the Execution Shell for this module.
   *
   * @return The Execution Shell for this module.
   */
  public ExecutionShell getExecutionShell() {
    return myShell;
  }

  /**
   * Returns a simple descriptor for this module.  The descriptor includes the module's name, vendor, version,
   * build and copyright.
   *
   * @return A ModuleDescriptor instance for this module.
   */
  public ModuleDescriptor getModuleDescriptor() {
    // Each call creates a new descriptor object. Its values are fixed strings, so two descriptors
    // match by their fields but are never the same object.
    return new ModuleDescriptor() {

      public String getModuleName() {
        return "mapreduceunion";
      }

      public String getVendor() {
        return "IBM";
      }

      public String getVersion() {
        return "3.2.3.0";
      }

      public String getBuild() {
        return "4";
      }

      public String getCopyright() {
        return "(c) Copyright IBM Corp. 2012";
      }
    };
  }
}
