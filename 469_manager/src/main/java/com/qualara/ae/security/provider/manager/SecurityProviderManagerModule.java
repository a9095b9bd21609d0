/*
 * On boot, creates a SecurityProviderManager and registers it with the shared service registrar
 * under its class as key, removes that entry on release, and serves as its own module descriptor
 * with fixed identity strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {

	/*
	 * (non-Javadoc)
	 * @see com.qualara.ae.module.Module#boot()
	 */
	@Override
	public void boot() {
		// Each boot call builds a new manager instance.
		SecurityProviderManager manager = new SecurityProviderManager();

		/*
		 * Register the Security Provider Manager as a service.
		 */
		ServiceRegistrar.get().registerService(SecurityProviderManager.class, manager);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// The module describes itself, so the getters below supply its identity.
		return this;
	}

	@Override
	public String getModuleName() {
		return "securityprovidermanager";
	}

	@Override
	public String getVendor() {
		return "IBM";
	}

	@Override
	public String getVersion() {
		return "2.0.0.0";
	}

	@Override
	public String getBuild() {
		return "430";
	}

	@Override
	public String getCopyright() {
		return "(c) Copyright IBM Corp. 2012";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	@Override
	public void release() {
		// Removal uses the same class key that boot registered under.
		ServiceRegistrar.get().removeService(SecurityProviderManager.class);
	}

}
