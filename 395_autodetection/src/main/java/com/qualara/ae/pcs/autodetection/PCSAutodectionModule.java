/*
 * Ties the auto-detection service to the module lifecycle: boot registers a new implementation
 * under its interface in the shared registrar, and release removes it by the same key. The
 * descriptor only reports fixed identification strings.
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
		// A new implementation is created on each boot, and lookups by the interface class reach
		// it until release.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return constants.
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
				return "2.1.0.1";
			}

			@Override
			public String getBuild() {
				return "151";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2014";
			}
		};
	}

	@Override
	public void release() {
		// This removes by the same interface key that boot registered, so the two keys must stay
		// in step.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);

	}

}
