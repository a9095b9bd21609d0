/*
 * Ties a local lock manager to the module lifecycle: boot() registers a new LocalLockManager under
 * the LockManager key in the shared ServiceRegistrar, and release() removes that key, so lookups
 * of LockManager through the registrar can find this module's manager only between the two calls.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the local lock manager as the {@link LockManager} service
 * while it is booted.
 */
public class ServiceDefsModule implements ReleasableModule {
	@Override
	public void boot() {
		// A fresh lock manager is built on every boot, so no lock state is kept across a release
		// and a later boot.
		ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, returning only fixed identifying
		// strings.
		return new ModuleDescriptor() {
			@Override
			public String getBuild() {
				return "101"; 
			}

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
				return "3.5.0.0";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Ltd. 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// unregister the services:
		ServiceRegistrar.get().removeService(LockManager.class);
	}
}
