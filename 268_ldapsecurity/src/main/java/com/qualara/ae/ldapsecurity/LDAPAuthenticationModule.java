/*
 * Waits for the security provider manager service, then builds an LDAP authentication provider,
 * initialises it with the module's configuration, and registers that configuration as the
 * manager's default. On release it removes the provider service and unregisters the configuration
 * by name.
 */
package com.qualara.ae.ldapsecurity;

import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

public class LDAPAuthenticationModule implements ReleasableModule {

	/**
	 * One instance serves both boot and release, so the name unregistered in release matches the
	 * configuration registered at boot.
	 */
	private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();
	
	public void boot() {
		// Registration waits for this callback, so nothing is registered until the manager service
		// becomes available.
		ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
				authenticationProvider.init(configuration);
				SecurityProviderManager.getInstance().register(configuration);
				SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
			}
		});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "ldapauthenticationprovider";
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
				return "101";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
		};
	}

	public void release() {
		ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
		SecurityProviderManager service = SecurityProviderManager.getInstance();
		// Unregistering is skipped when getInstance returns null.
		if(service != null){
			service.unregister(configuration.getName());
		}
	}
}
