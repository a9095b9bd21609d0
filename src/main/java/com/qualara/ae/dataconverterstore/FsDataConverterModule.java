/*
 * Registers a file-system-backed DataConverterStore with the shared service registrar when the
 * module boots, and withdraws it on release. Both steps use the same interface key, so release
 * undoes boot. The descriptor reports the module's fixed identity strings.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Release-able module to register the file system data converter store.
 */
public class FsDataConverterModule implements ReleasableModule {

    @Override
    public void boot() {
        // Each boot call constructs a fresh store and registers it under the DataConverterStore
        // interface type.
        ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor whose getters return constant strings.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "fsdataconverterstore"; //$NON-NLS-1$
            }

            @Override
            public String getVendor() {
                return "Acme"; //$NON-NLS-1$
            }

            @Override
            public String getVersion() {
                return "3.6.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return "358"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2012"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public void release() {
        // Removal names only the interface type, the same key that boot registered under, and not
        // a store instance.
        ServiceRegistrar.get().removeService(DataConverterStore.class);
    }
}
