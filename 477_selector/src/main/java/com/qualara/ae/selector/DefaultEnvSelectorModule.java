/*
 * Plugs a default shell selector into the service registry: boot registers one selector under the
 * ExecutionShellSelector key and release removes that key again, so boot is expected before
 * release.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {

  /**
   * One instance is created with the module, so repeated boots register this same object.
   */
  private ExecutionShellSelector selector = new DefaultSelector();

  public void boot() {
    ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);

  }

  public ModuleDescriptor getModuleDescriptor() {
    return new ModuleDescriptor() {

      public String getModuleName() {
        return "defaultenvselector";
      }

      public String getVendor() {
        return "Example Vendor";
      }

      public String getVersion() {
        return "3.2.3.0";
      }

      public String getBuild() {
        return "4";
      }

      public String getCopyright() {
        return "(c) Copyright Example Vendor 2011, 2012";
      }

    };

  }

  /**
   * Removal goes by the interface key alone; the selector instance itself is not passed.
   */
  public void release() {
    ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
  }

}
