/*
 * Plugs path services into the shared ServiceRegistrar: boot creates one PathServiceImpl and one
 * DataSourceFileResolverImpl and registers each under its interface, getModuleDescriptor reports
 * fixed identity strings, and release removes the PathService entry.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Contributes PathService.
 */
public class PathServiceModule implements ReleasableModule {

    /**
     * Each call creates fresh instances, and registrar lookups of either interface see them only
     * after this runs.
     */
    public void boot() {
        ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
        ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on every call; every getter returns a constant, so
        // repeated calls report the same values.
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
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2013";
            }
        };
    }

    /**
     * Unregisters by the same PathService interface key that boot used.
     */
    public void release() {
        ServiceRegistrar.get().removeService(PathService.class);
    }
}
