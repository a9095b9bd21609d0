package com.qualara.ae.pcs.autodetection;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.pcs.autodetection.service.impl.PCSAutoDectionServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * PCS autodetection module. This creates and registers the PCS autodetection service.
 *
 */
public class PCSAutodectionModule implements ReleasableModule {

	/**
	 * Creates and registers the PCS autodetection service.
	 */
	@Override
	public void boot() {
		// Registered under the interface, not the implementation, so lookups and release both use
		// PCSAutoDectionService as the key.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class,
				new PCSAutoDectionServiceImpl());
	}

	/**
	 * Gets the module descriptor.
	 *
	 * @return The module descriptor containing version, build and copyright
	 *         information.
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor is built on every call, but every value is a fixed string.
		return new ModuleDescriptor() {
			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2014";
			}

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
				return "3.5.0.0";
			}

		};
	}

	/**
	 * deletes the PCS autodection service.
	 */
	@Override
	public void release() {
		// Removal is keyed by the interface class, so it must stay the same key boot registers
		// under.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
	}

}
