/*
 * Registers an LDAP security provider configuration with the security provider manager once that
 * service becomes available, and unregisters it on release. Boot only attaches a listener, so the
 * provider is initialised and the configuration is registered and made the default after the
 * manager service appears. Release then unregisters that same configuration by its name.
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
	 * Boot's listener and release both use this one instance, so release removes exactly what was
	 * registered.
	 */
	private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();

	public void boot()  {
	
		ServiceRegistrar.get().onService(
			SecurityProviderManager.class, new ServiceRegistrar.ServiceListener()
			{
				@Override
				public void available()
				{
					LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
					// The provider is initialised with the configuration before registration; only
					// the configuration is handed to the manager.
					provider.init(configuration);
					
					SecurityProviderManager.getInstance().register(configuration);
					SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
				}
			}
		);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor that returns fixed strings.
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.0.0.1";
			}
			
			@Override
			public String getVendor() {
				return "IBM";
			}
			
			@Override
			public String getModuleName() {
				return "ldapauthenticationprovider";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
			
			@Override
			public String getBuild() {
				return "302";
			}
		};
	}

	@Override
	public void release() {

		ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
		
		SecurityProviderManager manager = SecurityProviderManager.getInstance();
		// Skips unregistering when getInstance returns null.
		if (null != manager) {
			manager.unregister(configuration.getName());
		}
	}

}
