/*
 * Plugs the object store into the module lifecycle: boot registers an ObjectStoreProvider with the
 * shared ServiceRegistrar, and release removes it again under the same class key. The registered
 * provider builds a PartitionedObjectStore for each getObjectStore call, scoped to the given user.
 * getModuleDescriptor reports fixed identity strings for the module.
 */
package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

public class ObjectStoreModule implements ReleasableModule {

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.Module#boot()
     */
    @Override
    public void boot() {
        // Register objectstore service
        ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider() {

            @Override
            public ObjectStore getObjectStore(User inUser) {
                // Each call returns a fresh store bound to inUser and nothing is cached, so two
                // calls for the same user yield separate instances.
                return new PartitionedObjectStore(inUser);
            }
        });
    }

    /**
     * Retrieves the module descriptor
     */
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on every call, and each of its values is a constant
        // string.
        return new ModuleDescriptor() {

            /*
             * (non-Javadoc)
             * 
             * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
             */
            public String getModuleName() {
                return "objectstore";
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
             */
            public String getVendor() {
                return "Acme Software";
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
             */
            public String getVersion() {
                return "3.6.0.0";
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.qualara.ae.module.ModuleDescriptor#getBuild()
             */
            public String getBuild() {
                return "39";
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
             */
            public String getCopyright() {
                return "(c) Copyright Acme Software 2012";
            }
        };
    }

    /**
     * Keyed by the same interface class that boot registers under, so the two calls pair up.
     */
    @Override
    public void release() {
        // Unregister objectstore service
        ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
    }
}
