/*
 * Plugs the path service into the module lifecycle: boot registers a PathService and a
 * DataSourceFileResolver implementation with the shared ServiceRegistrar, getModuleDescriptor
 * reports fixed identifying strings, and release withdraws the PathService registration.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This class is the Module class of the PathService module.
 */
public class PathServiceModule implements ReleasableModule {

  /**
   * Boot this module.
   */
  @Override
  public void boot() {
    // Each call fetches the registrar again, and a new implementation instance is built every time
    // boot runs.
    ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
    ServiceRegistrar.get().registerService(DataSourceFileResolver.class,
        new DataSourceFileResolverImpl());
  }

  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // A new anonymous descriptor is built on every call; its values are constants, so callers
    // always get equal strings.
    return new ModuleDescriptor() {
      @Override
      public String getModuleName() {
        return "pathservice";
      }

      @Override
      public String getVendor() {
        return "Example Vendor";
      }

      @Override
      public String getVersion() {
        return "3.6.0.0";
      }

      @Override
      public String getBuild() {
        return "358";
      }

      @Override
      public String getCopyright() {
        return "(c) Copyright Example Vendor 2011, 2013";
      }
    };
  }

  /**
   * Release service in this module.
   */
  @Override
  public void release() {
    // Removes the registration made under the PathService key in boot.
    ServiceRegistrar.get().removeService(PathService.class);
  }
}
