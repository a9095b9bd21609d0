package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule {
    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return constant values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "servicedefs";
            }

            @Override
            public String getVendor() {
                return "Acme";
            }

            @Override
            public String getVersion() {
                return "3.0.0.1";
            }

            @Override
            public String getBuild() {
                return "302";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Removal uses the same interface key that boot registered under.
        ServiceRegistrar.get().removeService(LockManager.class);
    }
}
