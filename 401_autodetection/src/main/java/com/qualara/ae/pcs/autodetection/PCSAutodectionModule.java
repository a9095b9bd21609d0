/*
 * Ties the autodetection service to the module lifecycle: boot registers a new implementation in
 * the shared registrar under its interface class, release removes it by that same key, and the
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
		// The interface class is the lookup key, so release must remove the same one.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all hardcoded.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "pcsautodection";
			}

			public String getVendor() {
				String vendor = "Acme";
				return vendor;
			}
			
			public String getVersion() {
				return "2.0.0.1";
			}

			public String getBuild() {
				String teamBuild = "46";
				return teamBuild;
			}

			public String getCopyright() {
				String copyright = "(c) Copyright Acme 2014";
				return copyright;
			}
			
		};
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);		
	}
}
