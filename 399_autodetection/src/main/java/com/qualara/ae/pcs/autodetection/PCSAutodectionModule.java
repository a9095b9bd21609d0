/*
 * Plugs a service implementation into the registrar returned by ServiceRegistrar.get() when the
 * module boots, and takes it back out on release, keyed by the service interface.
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
		// A new implementation instance is created on each boot call.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a fresh anonymous descriptor returning fixed strings.
		return new ModuleDescriptor() {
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
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2014";
			}
		};
	}

	@Override
	public void release() {
		// Removal names only the interface class, the same key boot registered under.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
	}

}
