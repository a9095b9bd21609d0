/*
 * Connects an LDAP security provider configuration to the module lifecycle. On boot it waits for
 * the security provider manager service, then initialises a provider with the configuration,
 * registers that configuration and makes it the default. On release it removes the provider
 * service and unregisters the configuration by name.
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
	 * Created with the module, so boot and release work on the same object and release unregisters
	 * the configuration that boot registered.
	 */
	private LDAPSecurityProviderConfiguration configuration;
	{
		configuration = new LDAPSecurityProviderConfiguration();
	}

	@Override
	public void boot() {

		// registers the LDAP configuration once the security provider manager is available
		ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener() {

			public void available() {
				LDAPAuthenticationProvider ldapAuthenticationProvider = new LDAPAuthenticationProvider();
				ldapAuthenticationProvider.init(configuration);
				SecurityProviderManager.getInstance().register(configuration);
				SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new descriptor on each call, holding fixed identity values.
		return new ModuleDescriptor() {

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getVendor() {
				return "Acme Software";
			}

			@Override
			public String getModuleName() {
				return "ldapauthenticationprovider";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Software 2012";
			}

			@Override
			public String getBuild() {
				return "130";
			}
		};
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
		SecurityProviderManager sm = SecurityProviderManager.getInstance();
		// When no manager instance exists, unregistering is skipped instead of failing.
		if (sm != null) {
			sm.unregister(configuration.getName());
		}
	}

}
