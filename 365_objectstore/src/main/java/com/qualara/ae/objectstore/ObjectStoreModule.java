package com.qualara.ae.objectstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.objectstore.impl.PartitionedObjectStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The ObjectStore module provides the PartitionedObjectStore, an implementation 
 * of ObjectStore, through an ObjectStoreProvider service.
 */
public class ObjectStoreModule implements ReleasableModule
{
    public ObjectStoreModule()
    {
    }
    
    /**
     * Start up the PartitionedObjectStore provider
     */
    public void boot() 
    {
        // Registered under ObjectStoreProvider.class, the same key release() removes, so boot and
        // release must stay paired on that key.
        ServiceRegistrar.get().registerService(ObjectStoreProvider.class, new ObjectStoreProvider(){
            
            @Override
            public ObjectStore getObjectStore(User user)
            {
                // Each call builds a new PartitionedObjectStore for the given user, so callers
                // never share a store through this provider.
                return new PartitionedObjectStore(user);
            }
        });
    }

    /**
     * Get the module descriptor.
     */
    public ModuleDescriptor getModuleDescriptor()
    {
        // Every call returns a new descriptor object holding fixed values.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "objectstore";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "3";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

    /**
     * Unregister the PartitionedObjectStore from anyone using it.
     * TODO: It should check to see if anyone is still using it before removing it.
     */
    public void release() 
    {
        // Removes only the registration; stores already returned by getObjectStore are not touched
        // here.
        ServiceRegistrar.get().removeService(ObjectStoreProvider.class);
    }

}
