/*
 * Registers, at boot, a service that hands out one object store per user, removes that service on
 * release, and reports the module's fixed identity through its descriptor.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The object store module, provides object store services
 * 
 */
public class ObjectStoreModule implements ReleasableModule
{

	@Override
	public void boot()
	{
		ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider()
		{
			@Override
			public ObjectStore getObjectStore(User user)
			{
				// Each call builds a fresh store for the given user; nothing is cached, so two
				// calls never share one instance.
				return new PartitionedObjectStore(user);
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A new descriptor is built on each call, holding only constant strings.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "objectstore";
			}

			@Override
			public String getVendor()
			{
				return "Acme"; //$NON-NLS-1$
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild()
			{
				return "406"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Acme 2012"; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void release()
	{
		// Removes the provider by the same class key that boot registered it under.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}
}
