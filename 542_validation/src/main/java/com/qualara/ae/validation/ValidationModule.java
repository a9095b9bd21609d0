/*
 * Plugs validation into the module system: boot publishes a validator provider in the shared
 * service registrar under the ValidatorProvider interface, and release withdraws it.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule
{
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() { return "validation"; }
			public String getVendor() { return "Example Vendor"; }
			public String getVersion() { return "3.6.0.0"; }
			public String getBuild() { return "29"; }
			public String getCopyright() { return "(c) Copyright Example Vendor Corp. 2011, 2012"; }
			};
	}

	public void boot()
	{
		// Registering under the interface lets callers look the provider up without depending on
		// the implementation class.
		ServiceRegistrar.get().registerService(ValidatorProvider.class,new ValidatorProviderImpl());
	}

	public void release() {
		// Removes by the same interface key that boot used.
		ServiceRegistrar.get().removeService(ValidatorProvider.class);
	}

}
