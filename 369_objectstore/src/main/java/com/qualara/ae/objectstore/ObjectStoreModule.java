/*
 * Boot publishes, in the shared service registrar, a provider that builds a per-user partitioned
 * object store; release takes that registration back out, and the descriptor supplies fixed module
 * metadata.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

public class ObjectStoreModule implements ReleasableModule {
	
	public void boot() {
		ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {
			@Override
			public ObjectStore getObjectStore(User user)
			{
				// Builds a fresh store on every call, so two requests for the same user get
				// separate instances.
				return new PartitionedObjectStore(user);
			}
		});
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor is created on each call, always returning the same constant values.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "objectstore";
			}

			public String getVendor() {
				return "Acme";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "358";
			}

			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2012";
			}
		};
	}

	public void release()
	{
		// Undoes the registration made in boot, keyed by the same provider interface.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}
}
