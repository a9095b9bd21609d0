/*
 * Ties the object store to the module lifecycle: boot registers a provider under the
 * ObjectStoreProvider key, and release removes the entry under that same key.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Object Store module. 
 * Registers an ObjectStoreProvider service.
 * Register the service when the module is booted.
 * Remove the service when the module is released
 * 
 */
public class ObjectStoreModule implements ReleasableModule {

	@Override
	public void boot() {

		// Each getObjectStore call builds a new PartitionedObjectStore for the given user, so the
		// provider itself holds no state.
		ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {
			@Override
			public ObjectStore getObjectStore(User user) {
				return new PartitionedObjectStore(user);
			}});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		
		// Each call returns a new descriptor made only of fixed strings.
		return new ModuleDescriptor() {
	
			@Override
			public String getModuleName() {
				return "objectstore";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "101";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};

	}

	@Override
	public void release() {
		// Uses the same class key as boot, undoing that registration.
		ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
	}

}
