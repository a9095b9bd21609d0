/*
 * Hooks the path service into the module lifecycle: boot registers a PathService implementation
 * and a DataSourceFileResolver implementation with the shared ServiceRegistrar, the descriptor
 * reports fixed identifying strings, and release removes the PathService registration, so boot is
 * expected to run before release.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

public class PathServiceModule implements ReleasableModule
{
    @Override
    public void boot()
    {
        // Each registration is keyed by the interface class and gets a new implementation instance
        // every time boot runs.
        ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
        ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // The anonymous descriptor only returns constants, so each call builds a new object whose
        // values never change.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "pathservice";
            }

            @Override
            public String getVendor()
            {
                return "IBM";
            }

            @Override
            public String getVersion()
            {
                return "3.5.0.0";
            }

            @Override
            public String getBuild()
            {
                return "101";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2011, 2013";
            }
        };
    }

    @Override
    public void release()
    {
        // Removal uses the same PathService class key that boot registered under.
        ServiceRegistrar.get().removeService(PathService.class);
    }

}
