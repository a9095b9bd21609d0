/*
 * Plugs the PCS auto-detection service into the module framework: boot registers a new
 * PCSAutoDectionServiceImpl in the shared ServiceRegistrar under the PCSAutoDectionService
 * interface, release removes that entry, and a descriptor reports the module's fixed identity.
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
        // Each boot creates a fresh implementation instance.
        ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
    }
    
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on every call, returning only constant values.
        return new ModuleDescriptor(){

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2014";
			}

			@Override
			public String getModuleName() {
				return "pcsautodection";
			}

			@Override
			public String getVendor() {
				return "Acme";
			
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}};
    }


    @Override
    public void release() {
    	// Uses the same interface key as boot, so the two calls must stay paired.
    	ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
    }

}
