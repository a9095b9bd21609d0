/*
 * Registers a local lock manager as the LockManager service when the module boots and removes it
 * on release, so callers can fetch locking through the service registrar only between those two
 * calls.
 */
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
		// Each call returns a new anonymous descriptor whose values are fixed strings.
		return new ModuleDescriptor()
		{
			@Override public String getModuleName() { return "servicedefs"; }
			@Override public String getVendor() { return "Example Vendor"; }
			@Override public String getVersion() { return "3.2.3.0"; }
			@Override public String getBuild() { return "4"; }
			@Override public String getCopyright() { return "(c) Copyright Example Vendor 2011, 2012"; }
		};
	}

	@Override
	public void release()
	{
		// The removal uses the same LockManager key that boot used.
		ServiceRegistrar.get().removeService(LockManager.class);
	}
}
