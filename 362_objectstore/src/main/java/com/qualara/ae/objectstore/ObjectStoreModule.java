/*
 * Hooks the object store into the module lifecycle. boot registers a provider service under the
 * ObjectStoreProvider interface, release removes that registration, and getModuleDescriptor
 * returns fixed identifying strings.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module descriptor and lifecycle management for the object store module.
 *
 */
public class ObjectStoreModule implements ReleasableModule {
	public void boot() {
		ServiceRegistrar.get().registerService(
				ObjectStoreProvider.class, new ObjectStoreProvider() {
                    @Override
					public ObjectStore getObjectStore(User user) {
						// Each call builds a fresh store bound to the given user, so nothing is
						// cached or shared between calls.
						return new PartitionedObjectStore(user);
					}
				});
	}

	public void release() {
		// Removes by the same interface key that boot used, undoing its registration.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new descriptor on every call, though every value it returns is constant.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "objectstore";
			}

			public String getVendor() {
				return "Examplesoft";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "29";
			}

			public String getCopyright() {
				return "(c) Copyright Examplesoft 2012";
			}
		};
	}
}
