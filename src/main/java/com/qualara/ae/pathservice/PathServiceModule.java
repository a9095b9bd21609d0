/*
 * Registers the path service and the data source resolver in the shared ServiceRegistrar on boot,
 * describes the module, and removes both registrations on release.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

public class PathServiceModule implements ReleasableModule {

    public void boot() {
        ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
        // PathServiceHelper.resolvePath fetches this resolver from the registrar for "ds" scheme
        // paths, so boot must have run before such paths are resolved.
        ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on every call, but all its values are constants.
        return new ModuleDescriptor() {
            public String getModuleName() { return "pathservice"; }
            public String getVendor() { return "ExampleVendor"; }
            public String getVersion() { return "2.0.0.0"; }
            public String getBuild() { return "430"; }
            public String getCopyright() { return "(c) Copyright ExampleVendor 2011, 2013"; }
        };
    }

    /**
     * Removes the PathService and DataSourceFileResolver registrations made in boot().
     */
    public void release() {
        // Removal uses the same interface keys as boot, so each registration made there is undone
        // here.
        ServiceRegistrar.get().removeService(PathService.class);
        ServiceRegistrar.get().removeService(DataSourceFileResolver.class);
    }
}
