/*
 * Plugs validation into the module system: it reports fixed identifying details through a
 * descriptor, registers a ValidatorProvider implementation with the shared service registrar on
 * boot, and removes that registration on release, so boot is expected before release.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule {
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "validation";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	@Override
	public void boot() {
		// The registration is keyed by the ValidatorProvider interface, so lookups by that type
		// receive this new implementation instance.
		ServiceRegistrar.get().registerService(ValidatorProvider.class, new ValidatorProviderImpl());
	}

	@Override
	public void release() {
		// Removal uses the same interface key as boot, which undoes that registration.
		ServiceRegistrar.get().removeService(ValidatorProvider.class);
	}

}
