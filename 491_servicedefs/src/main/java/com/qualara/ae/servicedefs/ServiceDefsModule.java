/*
 * Registers a local lock manager as the LockManager service when the module boots, reports fixed
 * module metadata, and removes that service on release, undoing what boot set up.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule {

    public void boot() {
        // Each boot creates a fresh LocalLockManager and registers it with the LockManager
        // interface as its key.
        ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all constants.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "servicedefs";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    public void release() {
        // Removes by the same interface key boot used, so no reference to the instance is kept.
        ServiceRegistrar.get().removeService(LockManager.class);
    }

}
