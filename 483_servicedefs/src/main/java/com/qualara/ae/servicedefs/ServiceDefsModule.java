package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that provides the local lock manager service.
 */
public class ServiceDefsModule implements ReleasableModule {

	/**
	 * Registers a local lock manager as the LockManager service.
	 */
	@Override
	public void boot() {
		// Registered under the LockManager interface, the same key release() removes, so the two
		// calls must stay paired. Each boot creates a new LocalLockManager.
		ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
	}
	
	/**
	 * Descriptor for the module.
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {

		// Each call returns a new descriptor holding fixed constant values.
		return new ModuleDescriptor() {    	
			@Override
			public String getModuleName() { return "servicedefs"; }				

			@Override
			public String getVendor() { return "Example Vendor"; }

			@Override
			public String getVersion() { return "3.5.0.0"; }
			
			@Override
			public String getBuild() { return "406"; }
			
			@Override
			public String getCopyright() { return "(c) Copyright Example Vendor 2011, 2012"; }
		};
	}
	
	/**
	 * Removes the LockManager service.
	 */
	@Override
	public void release() { 
		ServiceRegistrar.get().removeService(LockManager.class);
	}
}
