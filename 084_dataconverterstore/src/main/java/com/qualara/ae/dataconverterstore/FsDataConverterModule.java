/*
 * Makes a FileSystemDataConverterStore available as the DataConverterStore service while this
 * module is active: boot registers a new instance with the shared registrar, and release removes
 * it.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule {

    @Override
    public void boot() {
        // Each boot builds a new store instance, and it is registered under the interface type.
        ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor holding fixed values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "fsdataconverterstore";
            }

            @Override
            public String getVendor() {
                return "ExampleVendor";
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
                return "(c) Copyright ExampleVendor 2012";
            }

        };
    }

    @Override
    public void release() {
        // Removal names only the interface type, the same key used in boot.
        ServiceRegistrar.get().removeService(DataConverterStore.class);
    }
}
