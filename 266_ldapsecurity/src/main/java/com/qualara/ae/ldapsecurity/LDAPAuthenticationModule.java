/*
 * Connects an LDAP authentication provider to the module lifecycle. On boot it registers a
 * listener that, once the SecurityProviderManager service is available, initializes a provider
 * with the shared configuration field, registers that configuration and makes it the default. On
 * release it removes the provider service and unregisters the same configuration by name.
 */
package com.qualara.ae.ldapsecurity;

import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

public class LDAPAuthenticationModule implements ReleasableModule {
	/** Configuration holder **/
	private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();
	
	@Override
	public void boot(){
		// The setup runs in the availability callback, so the manager instance is only used after
		// its service is reported available.
		ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener(){
			@Override
			public void available() {
				LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
				// The provider reference stays local; only the configuration it was initialized
				// with is kept by this module.
				authenticationProvider.init(configuration);
				
				SecurityProviderManager.getInstance().register(configuration); 
				SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
			}
		});
	}
	
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, always returning the same fixed
		// identity strings.
		return new ModuleDescriptor(){
			@Override
			public String getModuleName() {
				return "ldapauthenticationprovider";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
	
	@Override
	public void release() {
		ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
		// Unregister the security provider configuration
		SecurityProviderManager manager = SecurityProviderManager.getInstance();
		// The manager is null-checked here but not in the boot callback; unregistering goes by the
		// configuration's name.
		if(manager != null) {
			manager.unregister(configuration.getName());
		}
	}
}
