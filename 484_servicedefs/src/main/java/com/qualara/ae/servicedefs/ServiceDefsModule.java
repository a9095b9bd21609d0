/*
 * Manages the module's lifecycle around one shared service: boot registers a local lock manager
 * under the LockManager key in the process-wide registrar, and release removes that key again. The
 * descriptor reports fixed identity strings.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule {

    public void boot() {

        // A fresh LocalLockManager is built on every boot call, so callers should fetch it through
        // the registrar rather than keep their own instance.
        ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
    }

    public ModuleDescriptor getModuleDescriptor() {

        // Returns a new anonymous descriptor on each call; every value is a constant string.
        return new ModuleDescriptor() {

            public String getModuleName() {

                return "servicedefs";
            }

            public String getVendor() {

                return "Example Corp";
            }

            public String getVersion() {

                return "3.5.0.0";
            }

            public String getBuild() {

                return "319";
            }

            public String getCopyright() {

                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }

    public void release() {

        // Removal is keyed by the LockManager interface, not by the instance boot created.
        ServiceRegistrar.
            get().
                removeService(LockManager.class);
    }
}
