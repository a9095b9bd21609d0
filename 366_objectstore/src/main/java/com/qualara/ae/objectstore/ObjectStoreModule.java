/*
 * Registers, on boot, a provider that builds a partitioned object store for a given user, and
 * removes that provider on release. It also reports fixed module identity details. Boot and
 * release use the same registry key, so release undoes what boot set up.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module for installing the objectstore implementation
 *
 */
public class ObjectStoreModule implements ReleasableModule {

    @Override
    public void boot() {
        // The provider is registered under its interface class, which is the key release later
        // removes.
        ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {

            @Override
            public ObjectStore getObjectStore(User user) {
                // Each call builds a new store, so calls do not share a store instance, even for
                // the same user.
                return new PartitionedObjectStore(user);
            }

        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Every call returns a new descriptor instance holding constant values.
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
                return "2.1.0.1";
            }

            @Override
            public String getBuild() {
                return "151";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }

        };
    }

    @Override
    public void release() {
        // Removes by the same interface key that boot registered under.
        ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
    }

}
