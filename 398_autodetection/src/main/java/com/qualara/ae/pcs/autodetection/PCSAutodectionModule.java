package com.qualara.ae.pcs.autodetection;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.pcs.autodetection.service.impl.PCSAutoDectionServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The PCSAutodectionModule registers the service similar to an extension point for the same.
 */
public class PCSAutodectionModule implements ReleasableModule {

	/**
	 * Contain the functionality for registering the service implementations.
	 */
	@Override
	public void boot() {
		// Each boot registers a new implementation instance under the service interface.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, new PCSAutoDectionServiceImpl());
	}

	/**
	 * Contain the module descriptor.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Every call returns a new descriptor that holds only fixed values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "pcsautodection";
			}

			@Override
			public String getVendor() {
				return "Example Corp";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2014, 2024";
			}
		};
	}

	/**
	 * implementation for removing a service.
	 */
	public void release() {
		// Removes by the same interface key that boot registers under, so the two keys must change
		// together.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);
	}
}
