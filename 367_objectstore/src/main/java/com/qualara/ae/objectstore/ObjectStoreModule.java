/*
 * Hooks the object store into the module lifecycle: boot registers a provider under
 * ObjectStoreProvider.class that builds a PartitionedObjectStore for the requesting user, and
 * release removes that registration. The descriptor only reports fixed identity strings.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

public class ObjectStoreModule implements ReleasableModule {

    @Override
    public void boot() {
        // Nothing is cached here, so every getObjectStore call, even for the same user, yields a
        // separate store instance.
        ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {

            @Override
            public ObjectStore getObjectStore(User user) {
                return new PartitionedObjectStore(user);
            }

        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose methods return constants.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "objectstore";
            }

            @Override
            public String getVendor() {
                return "Acme Analytics";
            }

            @Override
            public String getVersion() {
                return "3.1.0.0";
            }

            @Override
            public String getBuild() {
                return "130";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2012";
            }

        };
    }

    @Override
    public void release() {
        // Removal uses the same interface class key that boot registered under.
        ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
    }

}
