package com.qualara.ae.ldapsecurity;

import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * LDAPAuthenticationModule - boots the LDAP Authentication Provider service.
 *
 * @see com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider
 * @see com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration
 */
public class LDAPAuthenticationModule implements ReleasableModule {

    /**
     * One instance serves the whole module life: it is initialized, registered and made the
     * default at boot, and its name is what release() unregisters.
     */
    private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();

    /**
     * Initializes the LDAP authentication provider and registers its configuration
     * with the SecurityProviderManager.
     * @see SecurityProviderManager
     */
    @Override
    public void boot() {

        // Let's make sure that we don't register a provider unless the SecurityProviderManager is available.
        ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener() {
            // Runs only once the SecurityProviderManager service is available, so boot() may
            // return before anything is registered.
            @Override
            public void available(){
            	LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
            	// The provider is initialized with the configuration before that configuration is
            	// registered and made the default.
            	authenticationProvider.init(configuration);
            	ServiceRegistrar.get().registerService(LDAPAuthenticationProvider.class, authenticationProvider);
            	SecurityProviderManager.getInstance().register(configuration);

            	// Set as default authentication service provider
            	SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
            }
        });
	}

    /**
     * Our modules descriptor so AppEnv can know what this module does.
     * @return ModuleDescriptor - Our descriptior for modules.  
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new descriptor on every call; each value is a fixed string.
        return new ModuleDescriptor() {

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
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "406";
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
        SecurityProviderManager service = SecurityProviderManager.getInstance();
        // With a null manager, unregistering is skipped.
        if(service != null) {
        	service.unregister(configuration.getName());
        }	
	}
}
