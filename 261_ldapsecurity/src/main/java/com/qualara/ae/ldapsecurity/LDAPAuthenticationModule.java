/*
 * Plugs an LDAP security provider configuration into the security provider manager. The
 * constructor creates a single configuration. boot defers setup until the manager service becomes
 * available, then initializes a provider with that configuration, registers it and makes it the
 * manager's default. release removes the provider service and unregisters the configuration by its
 * name.
 */
package com.qualara.ae.ldapsecurity;

import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module for the LDAP authentication provider implementation.
 */
public class LDAPAuthenticationModule implements ReleasableModule {
    /**
     * Created once per module instance; boot registers this same object, and release unregisters
     * it through its name.
     */
    private LDAPSecurityProviderConfiguration configuration;

    public LDAPAuthenticationModule() {
        configuration = new LDAPSecurityProviderConfiguration();
    }

    public void boot() {
        // The listener runs only once the manager service is available, so boot can return before
        // anything is registered.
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
        // Each call returns a new anonymous descriptor whose values are fixed strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "ldapauthenticationprovider";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "3";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }

    @Override
    public void release() {
        ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
        SecurityProviderManager serviceProviderManager = SecurityProviderManager.getInstance();
        // If no manager instance exists, only the service removal above takes effect.
        if (serviceProviderManager != null) {
            serviceProviderManager.unregister(configuration.getName());
        }
    }
}
