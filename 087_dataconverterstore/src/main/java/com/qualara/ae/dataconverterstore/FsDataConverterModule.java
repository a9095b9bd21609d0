/*
 * Plugs a file-system-backed DataConverterStore into the module lifecycle: boot registers one
 * under the shared service registrar, release removes it by type, and the descriptor reports fixed
 * identity strings.
 */
package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsDataConverterModule implements ReleasableModule
{

    @Override
    public void boot()
    {
        // A new store instance is created on every boot call and registered under the interface
        // type rather than the concrete class.
        ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
	}

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
		// A fresh anonymous descriptor is built on each call, though every value it returns is
		// constant.
		ModuleDescriptor fsdataConverterModuleDescriptor = new ModuleDescriptor()

		{
			@Override
			public String getModuleName()
			{
				return "fsdataconverterstore";
			}

			@Override
            public String getVendor()
			{
				return "Example Vendor";
			}

			@Override
            public String getVersion()
			{
				return "3.6.0.0";
			}

			@Override
            public String getBuild()
			{
				return "39";
			}

			@Override
            public String getCopyright()
			{
				return "(c) Copyright Example Vendor 2012";
			}
        };
        return fsdataConverterModuleDescriptor;
    }

    @Override
    public void release()
    {
        // Removal is by interface type, mirroring the key used in boot.
        ServiceRegistrar.get().removeService(DataConverterStore.class);
    }
}
