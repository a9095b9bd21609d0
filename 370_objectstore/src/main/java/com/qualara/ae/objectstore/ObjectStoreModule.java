/*
 * Registers, on boot, a service that builds a partitioned object store for a user, and removes
 * that service again on release. It also reports fixed module details through a descriptor.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

public class ObjectStoreModule implements ReleasableModule {

	public void boot() {
		// The provider holds no state, so each getObjectStore call builds a new store, even when
		// the same user asks twice.
		ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {

			public ObjectStore getObjectStore(User user) {
				return new PartitionedObjectStore(user);
			}
			
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "objectstore";
			}

			public String getVendor() {
				return "ExampleVendor";
			}

			public String getVersion() {
				return "2.0.0.1";
			}

			public String getBuild() {
				return "46";
			}

			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2012";
			}

		};
	}

	public void release() {
		// Uses the same interface key as boot, so release undoes what boot registered.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}
}
