/*
 * Registers a path service and a data source file resolver under their interface types with
 * ServiceRegistrar at boot, describes the module with fixed metadata, and removes the PathService
 * registration on release.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 *  A {@link ReleasableModule} that bootstraps the {@link PathService} module.
 *
 */
public class PathServiceModule implements ReleasableModule
{
   public void boot()
   {
      // Each boot call builds new implementation instances, keyed by the interface class that
      // callers look them up with.
      ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());                             
      ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
   }

   public ModuleDescriptor getModuleDescriptor()
   {
      // Each call returns a new anonymous descriptor whose getters return constant strings.
      return new ModuleDescriptor()
      {
         public String getModuleName()
         {
            return "pathservice";  //$NON-NLS-1$                  
         }
         public String getVendor()
         {
            return "Example Vendor"; //$NON-NLS-1$
         }
         public String getVersion()
         {
            return "3.5.0.0";  //$NON-NLS-1$              
         }
         public String getBuild()
         {
            return "3";  //$NON-NLS-1$
         }
         public String getCopyright()
         {
            return "(c) Copyright Example Vendor 2011, 2013"; //$NON-NLS-1$            
         }
     
      };
   }

   public void release()
   {
      // Removes by the same interface key used in boot; the DataSourceFileResolver registration is
      // left in place.
      ServiceRegistrar.get().removeService(PathService.class);
   }
}
