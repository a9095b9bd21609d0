/*
 * Registers the autodetection service when the module boots and removes it when the module is
 * released, with both steps going through the shared ServiceRegistrar and the service interface
 * class as the key. It also reports fixed module metadata.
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
		// Each boot call registers a new implementation instance under the interface class, which
		// other code uses to look the service up.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class,
				new PCSAutoDectionServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, and every value it returns is a constant
		// literal.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "pcsautodection";
			}

			@Override
			public String getVendor() {
				return "Acme Analytics";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "101";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2014";
			}
		};
	}

	@Override
	public void release() {
		// Uses the same interface key that boot registers under, so it undoes that registration.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);

	}

}
