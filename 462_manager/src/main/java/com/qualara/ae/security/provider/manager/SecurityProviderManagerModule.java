package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * <p>
 * This class is the boot up class for security provider manager.
 * </p>
 * 
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {

	/**
	 * Perform any required bootstrapping for this module.
	 * Registers a new security provider manager with the service registrar.
	 */
	public void boot() {		

		SecurityProviderManager securityProviderManager = new SecurityProviderManager();
		ServiceRegistrar.get().registerService(SecurityProviderManager.class, securityProviderManager);					
	}

	public ModuleDescriptor getModuleDescriptor() {
		// This class is its own descriptor, so the getters below describe this module.
		return this;
	}

	public String getModuleName() {

		return "securityprovidermanager"; //$NON-NLS-1$
	}

	public String getVendor() { 
		return "IBM"; //$NON-NLS-1$
	}

	public String getVersion() {
		return "3.5.0.0"; //$NON-NLS-1$
	}

	public String getBuild() {
		return "3";  //$NON-NLS-1$
	}

	public String getCopyright() {
		return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
	}

	@Override
	public void release() {
		// Removes by the same class key that boot() registers under, so both must use
		// SecurityProviderManager.class or the manager stays registered.
		ServiceRegistrar.get().removeService(SecurityProviderManager.class);
	}
}
