/*
 * Registers an auto-detection service with the shared service registrar and withdraws it again.
 * boot creates one implementation and registers it under its interface type, and release removes
 * the entry under that same key. getModuleDescriptor supplies fixed identifying strings.
 */
package com.qualara.ae.pcs.autodetection;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.pcs.autodetection.service.impl.PCSAutoDectionServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class PCSAutodectionModule implements ReleasableModule {
    public void boot() {
        ServiceRegistrar instance = ServiceRegistrar.get();

        // Registering under the interface class lets callers look the service up without knowing
        // the implementation; each boot call builds a new instance.
        instance.registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());

    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is built on every call, returning only constant strings.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName()
            {
                return "pcsautodection";
            }

            @Override
            public String getVendor()
            {
                return "Acme";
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
                return "(c) Copyright Acme Corp. 2014, 2024";
            }
        };
    }

    @Override
    public void release()
    {
        // The key must match the interface class used in boot.
        ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
    }
}
