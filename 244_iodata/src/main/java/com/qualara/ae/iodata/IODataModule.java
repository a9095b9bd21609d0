/*
 * Registers one new IODataServiceImpl in the shared service registry under the IODataService key
 * on boot and removes that key on release, so lookups work only between boot and release. It also
 * reports fixed module metadata.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule {

    public void boot() {
        final IODataService service = new IODataServiceImpl();
        
        ServiceRegistrar.get().registerService(IODataService.class, service);
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters all return constant strings.
        return new ModuleDescriptor() {

            public String getBuild() {
                return "29";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }

            public String getModuleName() {
                return "iodata";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.6.0.0";
            }
        };
    }

    public void release() {
        ServiceRegistrar.get().removeService(IODataService.class);
    }
}
