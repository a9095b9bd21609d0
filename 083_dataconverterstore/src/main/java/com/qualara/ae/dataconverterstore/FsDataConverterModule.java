/*
 * Plugs a file-system-backed converter store into the module framework. Booting registers a new
 * FileSystemDataConverterStore under the DataConverterStore service type, and releasing removes
 * the entry for that type, so boot is expected to run before release.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule
{

    public FsDataConverterModule()
    {
    }

    public void boot()
    {
        // Keyed by the interface type, so lookups by DataConverterStore find this instance; each
        // boot call creates a fresh store.
        ServiceRegistrar.get().registerService(com.qualara.ae.persistence.DataConverterStore.class, new FileSystemDataConverterStore());
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on each call, returning fixed strings.
        return new ModuleDescriptor() {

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

            public String getBuild()
            {
                return "3";
            }

            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2012";
            }

        }
;
    }

    public void release()
    {
        // Removal is keyed by the service type alone, not by the instance that boot created.
        ServiceRegistrar.get().removeService(com.qualara.ae.persistence.DataConverterStore.class);
    }
}
