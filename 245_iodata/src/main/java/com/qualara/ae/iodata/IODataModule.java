/*
 * Ties the IO data service to the module lifecycle. boot registers a new IODataServiceImpl under
 * the IODataService interface in the shared ServiceRegistrar, and release removes that entry, so
 * lookups find it only between the two calls.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The IO data module.
 *
 */
public class IODataModule implements ReleasableModule {

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all fixed strings.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "iodata";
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
                return "101";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

    @Override
    public void boot() {
        // Keyed by the interface class, which release uses to remove the same entry.
        ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
    }

    @Override
    public void release() {
        ServiceRegistrar.get().removeService(IODataService.class);
    }

}
