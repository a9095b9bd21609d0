/*
 * Ties a lock service to the module lifecycle: boot registers a new LocalLockManager in the shared
 * ServiceRegistrar under the LockManager key, and release removes that key, so boot must precede
 * release.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The Services Defs ReleasableModule.
 * It boots the default local LockManager implementation and removes it again on release.
 */
public class ServiceDefsModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a fresh anonymous descriptor whose methods return fixed strings.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "servicedefs";
			}
			public String getVendor() {
				return "Example Vendor";
			}
			public String getVersion() {
				return "2.0.0.0";
			}
			public String getBuild() {
				return "430";
			}
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		}; 
	}

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
	}

	@Override
	public void release() {
		// Removal is keyed by LockManager.class, the same key boot registered under.
		ServiceRegistrar.get().removeService(LockManager.class);
	}
}
