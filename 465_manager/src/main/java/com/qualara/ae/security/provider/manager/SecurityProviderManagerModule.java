/*
 * Module lifecycle hook: on boot it creates one SecurityProviderManager and publishes it through
 * the shared ServiceRegistrar under its class key, and on release it removes that entry; it also
 * acts as its own descriptor with fixed identity strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class SecurityProviderManagerModule implements ReleasableModule,
		ModuleDescriptor {

	@Override
	public void boot() {
		// A new manager is built on each boot call, so a repeated boot registers a fresh instance
		// under the same key.
		SecurityProviderManager spm = new SecurityProviderManager();
		ServiceRegistrar.get().registerService(SecurityProviderManager.class,
				spm);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// The module describes itself, so the descriptor getters below are answered by this same
		// instance.
		return this;
	}

	@Override
	public String getModuleName() {
		return "securityprovidermanager";
	}

	@Override
	public String getVendor() {
		return "Example Vendor";
	}

	@Override
	public String getVersion() {
		return "3.0.0.1";
	}

	@Override
	public String getBuild() {
		return "302";
	}

	@Override
	public String getCopyright() {
		return "(c) Copyright Example Vendor 2012";
	}

	@Override
	public void release() {
		// Removal uses the same class key as boot, and nothing here shuts down the manager
		// instance itself.
		ServiceRegistrar.get().removeService(SecurityProviderManager.class);

	}

}
