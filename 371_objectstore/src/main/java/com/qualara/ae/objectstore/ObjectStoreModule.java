/*
 * Registers an object-store provider with the service registrar when the module boots and removes
 * it again on release, so the provider is only available between those two calls; the descriptor
 * supplies fixed identity strings.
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
        // The provider is registered under the ObjectStoreProvider interface class, and each
        // getObjectStore call builds a new PartitionedObjectStore for the given user without
        // caching it.
        ServiceRegistrar.get().registerService(ObjectStoreProvider.class,new ObjectStoreProvider(){

            @Override
            public ObjectStore getObjectStore(User user) {
                return new PartitionedObjectStore(user);
            }
            
        });
    }
    
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor(){

            @Override
            public String getModuleName() {
                return "objectstore";
            }

            @Override
            public String getVendor() {
                return "Example Corp";
            }

            @Override
            public String getVersion() {
                return "3.0.0.1";
            }

            @Override
            public String getBuild() {
                return "302";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2012";
            }

        };
    }

    @Override
    public void release() {
        // Removes by the same interface class used in boot, undoing that registration.
        ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
    }
}
