/*
 * Makes a local lock manager available as the shared LockManager service while this module is
 * active. boot registers it through the registrar, release removes it, and getModuleDescriptor
 * reports fixed identifying details.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module containing generic service definitions and related default implementations.
 * 
 */
public class ServiceDefsModule implements ReleasableModule {

    public void boot() {
        // Each boot call registers a new LocalLockManager instance, keyed by the LockManager
        // interface rather than its implementation class.
        ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
    }

    /**
     * @see com.qualara.ae.module.Module#getModuleDescriptor()
     */
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a fresh anonymous descriptor on every call, and every value it returns is a
        // constant.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "servicedefs";
            }

            public String getVendor() {
                return "Sample Vendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "39";
            }

            public String getCopyright() {
                return "(c) Copyright Sample Vendor 2011, 2012";
            }

        };
    }

    /**
     * @see com.qualara.ae.module.ReleasableModule#release()
     */
    public void release() {
        // Removal is keyed by the same LockManager interface used in boot.
        ServiceRegistrar.get().removeService(LockManager.class);
    }

}
