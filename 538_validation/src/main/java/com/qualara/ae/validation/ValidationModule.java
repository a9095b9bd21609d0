package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A module that provides a {@link ValidatorProvider}.
 * 
 * @see ValidatorProviderImpl
 */
public class ValidationModule implements ReleasableModule {

	/**
	 * {@inheritDoc}
	 * <p>
	 * Create and register the validator provider.
	 * </p>
	 */
	@Override
	public void boot() {
		final ValidatorProviderImpl validatorProvider = new ValidatorProviderImpl();
		// Keyed by the ValidatorProvider interface, so lookups by interface find this
		// implementation.
		ServiceRegistrar.get().registerService(ValidatorProvider.class,
				validatorProvider);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Describe this module's name, vendor, version and build.
	 * </p>
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor holding only fixed strings.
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
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

		};
	}

	@Override
	public void release() {
		// Must use the same key that boot() registered, or the provider stays registered after
		// release.
		ServiceRegistrar.get().removeService(ValidatorProvider.class);
	}

}
