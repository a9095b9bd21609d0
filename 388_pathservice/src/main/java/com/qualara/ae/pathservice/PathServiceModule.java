/*
 * Plugs the path-related services into the process-wide ServiceRegistrar. boot() creates one
 * implementation for each service interface and registers it under that interface class, so
 * callers look the services up by interface type. release() later removes the PathService entry
 * using the same class key.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

/** 
 * Module that registers the path service and the data source file resolver.
 */
public class PathServiceModule implements ReleasableModule {
    public void boot() {
        // Each boot() call builds new implementation objects, so a second boot() hands the
        // registrar another instance under the same key.
        ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
        ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on every call, so compare its values rather than
        // object identity.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "pathservice";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "39";
            }

            public String getCopyright() {
                return "(c) Copyright " + "IBM Corp. 2011, 2013";
            }
        };
    }

    /**
     * Removes the path service registration.
     */
    public void release() {
        // The key must be the same interface class passed to registerService in boot() for the
        // registrar to find this entry.
        ServiceRegistrar.get().removeService(PathService.class);
    }
}
