/*
 * Plugs a local lock manager into the shared service registry while the module is active: boot
 * registers it under the LockManager type and release removes that entry.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule {
  public void boot() {
    // Keyed by the interface type, so lookups for LockManager get this local implementation.
    ServiceRegistrar.get().registerService( LockManager.class, new LocalLockManager() );
  }

  public ModuleDescriptor getModuleDescriptor() {
      // Each call builds a new anonymous descriptor holding fixed strings.
      return new ModuleDescriptor() {
        public String getModuleName() {
          return "servicedefs";
        }
        public String getVendor() {
          return "Acme Software";
        }
        public String getVersion() {
          return "3.5.0.0";
        }
        public String getBuild() {
          return "3";
        }
        public String getCopyright() {
          return "(c) Copyright Acme Software 2011, 2012";
        }
      };
    }

  public void release() {
    // Removes by the same key boot used, which undoes that registration.
    ServiceRegistrar.get().removeService( LockManager.class );
  }
}
