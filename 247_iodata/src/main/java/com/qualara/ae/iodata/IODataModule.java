/*
 * Hooks the I/O data service into the module lifecycle: boot registers a new IODataServiceImpl
 * under the IODataService interface in the shared ServiceRegistrar, and release removes it again,
 * so callers find the service through the registrar between those two calls.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule
{
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor that returns fixed identity strings.
        return new ModuleDescriptor()
        {
            public String getModuleName() {return "iodata";}
            public String getVendor() {return "Acme Software";}
            public String getVersion() {return "3.5.0.0";}
            public String getBuild() {return "3";}
            public String getCopyright() {return "(c) Copyright Acme Software 2012";}
        };
    }

    public void boot() {
    
        // Each boot creates a new implementation, so none of its state carries over from an
        // earlier boot.
        ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
    }

    public void release()
    {
        // Removes by the same interface key that boot used to register.
        ServiceRegistrar.get().removeService(IODataService.class);
    }
}
