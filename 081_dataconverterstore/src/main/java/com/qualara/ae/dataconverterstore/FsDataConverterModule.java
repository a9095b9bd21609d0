/*
 * Registers a new FileSystemDataConverterStore with the shared ServiceRegistrar when the module
 * boots, and removes it on release. Both steps use the DataConverterStore type as the key, so boot
 * must run before release for the removal to find an entry.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule
{
    public void boot()
    {
        // The interface type is the key here, matching the one release passes to removeService.
        ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor whose values are all fixed literals.
        return new ModuleDescriptor() {
            public String getBuild()
            {
                return "101";
            }
    
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2012";
            }
    
            public String getModuleName()
            {
                return "fsdataconverterstore";
            }
    
            public String getVendor()
            {
                return "Example Vendor";
            }
    
            public String getVersion()
            {
                return "3.5.0.0";
            }
        };
    }

    public void release()
    {
        // Removal passes only the type, with no instance.
        ServiceRegistrar.get().removeService(DataConverterStore.class);        
    }
}
