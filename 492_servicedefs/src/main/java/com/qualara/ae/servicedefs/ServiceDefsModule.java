/*
 * Ties a local lock service to the module lifecycle: boot registers a new LocalLockManager in the
 * shared ServiceRegistrar under the LockManager interface, and release removes that entry by the
 * same key.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		// Keying by the interface lets lookups get a LockManager without naming the local
		// implementation class.
		ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A fresh anonymous descriptor is built on each call, returning fixed identification
		// strings.
		return new ModuleDescriptor()
		{
			
			@Override
			public String getVersion()
			{
				return "3.6.0.0";
			}
			@Override
			public String getModuleName()
			{
				return "servicedefs";
			}
			
			@Override
			public String getVendor()
			{
				return "Acme";
			}
			
			@Override
			public String getCopyright()
			{
				return "(c) Copyright Acme 2011, 2012";
			}

			@Override
			public String getBuild()
			{
				return "29";
			}
		};
	}

	@Override
	public void release()
	{
		ServiceRegistrar.get().removeService(LockManager.class);
	}

}
