/*
 * Registers an object-store provider when the module boots and removes it when the module is
 * released. Each request gets a new partitioned store built from the caller's user credentials,
 * and the descriptor returns fixed identity strings.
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
			public ObjectStore getObjectStore(User credentials) {
				// A new store is built on every call, so repeated calls, even for the same user,
				// never get the same instance.
				return new PartitionedObjectStore(credentials);
			}
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "objectstore";
			}

			public String getVendor() {
				return "Acme";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "319";
			}

			public String getCopyright() {
				return "(c) Copyright Acme 2012";
			}
		};
	}

	@Override
	public void release() {
		// This removes by the same class key that boot registers under, undoing that registration.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}

}
