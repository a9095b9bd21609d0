/*
 * Registers a new PCSAutoDectionServiceImpl under the PCSAutoDectionService interface in the
 * shared ServiceRegistrar when the module boots, and removes it on release; the module is
 * described by fixed descriptor values.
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
		// Each boot creates a new implementation instance.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose values are constant strings.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "pcsautodection";
			}
		
			@Override
			public String getVendor() {
				return "IBM";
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
				return "(c) Copyright IBM Corp. 2014";
			}
		};
	}

	@Override
	public void release() {
		// Removal uses the same interface key that boot registers under.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
	}

}
