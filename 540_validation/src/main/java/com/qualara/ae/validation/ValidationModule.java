/*
 * Plugs validation into a module lifecycle: boot publishes a ValidatorProviderImpl under the
 * ValidatorProvider type in the ServiceRegistrar singleton, and release removes that registration,
 * so boot is expected to run before release.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule {
	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(ValidatorProvider.class, new ValidatorProviderImpl());
	}
	
	@Override
	public void release() {
		// Removal is keyed by the interface type, so no reference to the instance created in boot
		// is kept.
		ServiceRegistrar.get().removeService(ValidatorProvider.class);
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor with fixed string values is built on every call.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "validation";
			}
			@Override
			public String getVendor() {
				return "Northwind Software";
			}
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			@Override
			public String getBuild() {
				return "319";
			}
			@Override
			public String getCopyright() {
				return "(c) Copyright Northwind Software 2011, 2012";
			}
		};
	}
}
