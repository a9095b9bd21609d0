/*
 * Plugs an LDAP authentication provider into the module system. On boot it waits for the security
 * provider manager service, then initialises a provider with the module's configuration, registers
 * that configuration and makes it the default. Release uses the same configuration object to
 * unregister by name, so boot and release share this one piece of state.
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
     * Created once per module instance, so the name unregistered in release matches the
     * configuration registered by the listener.
     */
    private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();

    @Override
    public void boot() {
        // Registration is deferred to the listener, so it may happen after boot returns; do not
        // assume the provider is registered once boot completes.
        ServiceRegistrar.get().onService(SecurityProviderManager.class,
                new ServiceRegistrar.ServiceListener() {
                    @Override
                    public void available() {

                        // create the provider and initialise it with the configuration
                        LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
                        authenticationProvider.init(configuration);

                        // now register the configuration with the security provider manager and make it the default.
                        SecurityProviderManager.getInstance().register(configuration);
                        // Refers to the same field as the line above, so the registered
                        // configuration and the default are one object.
                        SecurityProviderManager.getInstance().setDefaultConfiguration(LDAPAuthenticationModule.this.configuration);
                    }
                });
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on each call; every value it reports is a fixed
        // string.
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
                return "319";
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
        // If no manager instance is available at release, unregistering is skipped.
        if (service != null) {
            service.unregister(configuration.getName());
        }
    }


}
