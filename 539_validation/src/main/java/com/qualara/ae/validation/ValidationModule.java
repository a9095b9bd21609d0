/*
 * Registers a validator provider with the shared service registrar when the module boots, and
 * removes it again on release. It also describes itself through a descriptor that returns fixed
 * strings. Boot should come before release.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

@SuppressWarnings("nls")
public class ValidationModule implements ReleasableModule {

  @Override
  public void boot() {

    // Registers a new provider instance on each boot, keyed by the interface so that callers look
    // it up by interface.
    ServiceRegistrar.get().registerService(
        ValidatorProvider.class,
        new ValidatorProviderImpl());
  }

  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // Each call builds a new anonymous descriptor whose values are constants.
    return new ModuleDescriptor() {

      @Override
      public String getModuleName() {
        return "validation";
      }

      @Override
      public String getVendor() {
        return "Acme";
      }

      @Override
      public String getVersion() {
        return "2.0.0.1";
      }

      @Override
      public String getBuild() {
        return "46";
      }

      @Override
      public String getCopyright() {
        return "(c) Copyright Acme 2011, 2012";
      }
    };
  }

  @Override
  public void release() {
    // Uses the same interface key as boot, so the two must change together.
    ServiceRegistrar.get().removeService(ValidatorProvider.class);
  }

}
