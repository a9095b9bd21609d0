/*
 * Ties the PCS auto-detection service to the module lifecycle: boot registers a new implementation
 * with the shared registrar under its interface, release removes it by that key, and the
 * descriptor returns fixed identity strings.
 */
package com.qualara.ae.pcs.autodetection;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.pcs.autodetection.service.impl.PCSAutoDectionServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class PCSAutodectionModule implements ReleasableModule {

    @Override
    public void boot() {
        // A new implementation instance is created on every boot call, keyed by the interface
        // class.
        ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Returns a new anonymous descriptor on each call; every value it reports is a constant.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "pcsautodection";
            }

            @Override
            public String getVendor() {
                return "Northwind Software";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "3";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Northwind Software 2014";
            }
        };
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.module.ReleasableModule#release()
     */
    @Override
    public void release() {
        // Removes by the same interface key boot used, so the two calls must name the same class.
        ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
    }
}
