/*
 * Hooks validation into the module lifecycle: boot registers a ValidatorProviderImpl under the
 * ValidatorProvider key in the shared ServiceRegistrar, release removes that entry, and the
 * descriptor reports fixed identity strings.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule
{

  @Override
  public void release()
  {
    // Removal is keyed by the same interface class that boot registers under, so the two keys must
    // stay in step.
    ServiceRegistrar.get().removeService(ValidatorProvider.class);
  }

  @Override
  public void boot()
  {
    // Each boot creates a fresh provider instance.
    ServiceRegistrar.get().registerService(ValidatorProvider.class, new ValidatorProviderImpl());
  }

  @Override
  public ModuleDescriptor getModuleDescriptor()
  {
    // Each call builds a new anonymous descriptor, and every value it returns is a constant.
    return new ModuleDescriptor()
    {

      @Override
      public String getModuleName()
      {
        return "validation";
      }

      @Override
      public String getVendor()
      {
        return "Examplesoft";
      }

      

      @Override
      public String getVersion() {
        return "3.5.0.0";
      }

      @Override
      public String getBuild() {
        return "101";
      }

      @Override
      public String getCopyright() {
        return "(c) Copyright Examplesoft Corp. 2011, 2012";
      }

    };
  }
}
