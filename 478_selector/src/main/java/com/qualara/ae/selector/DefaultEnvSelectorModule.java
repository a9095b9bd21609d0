/*
 * Wraps a DefaultSelector as a releasable module. The constructor creates the selector, boot
 * publishes it in the shared ServiceRegistrar under the ExecutionShellSelector type, and release
 * removes that registration, so boot is expected to run before release.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {

  private ExecutionShellSelector selector;

  public DefaultEnvSelectorModule() {
    selector = new DefaultSelector();
  }

  public void boot() {
    // Registers the instance built in the constructor, keyed by the interface type rather than the
    // concrete class.
    ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
  }

  public ModuleDescriptor getModuleDescriptor() {
    // A new anonymous descriptor is built on each call; it returns only constant strings.
    return new ModuleDescriptor() {

      public String getModuleName() {
        return "defaultenvselector";
      }

      public String getVendor() {
        return "IBM";
      }

      public String getVersion() {
        return "3.5.0.0";
      }

      public String getBuild() {
        return "101";
      }

      public String getCopyright() {
        return "(c) Copyright IBM Corp. 2011, 2012";
      }
    };
  }

  public void release() {
    // Removal is keyed by the type alone; the selector instance is not passed.
    ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
  }
}
