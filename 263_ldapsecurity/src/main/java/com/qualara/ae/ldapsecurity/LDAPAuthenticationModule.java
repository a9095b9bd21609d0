/*
 * Registers an LDAP authentication provider with the security provider manager once that service
 * becomes available, and unregisters it when the module is released. One configuration object,
 * created with the module, is shared by both paths. Boot's listener initialises a provider with
 * it, registers it and makes it the default. Release unregisters it by its name.
 */
package com.qualara.ae.ldapsecurity;

import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

public class LDAPAuthenticationModule implements ReleasableModule
{
    /**
     * The same instance goes to init, register and setDefaultConfiguration, and release
     * unregisters by its name, so both paths must see one object.
     */
    private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();
    
    @Override
    public void boot()
    {
        // The work is deferred to a listener, so registration waits until the manager service is
        // available.
        ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener()
        {
            @Override
            public void available()
            {
                LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
                authenticationProvider.init(configuration);
                SecurityProviderManager.getInstance().register(configuration);
                SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);
            }
        });
    }
    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // A new descriptor with fixed strings is built on each call.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "ldapauthenticationprovider";
            }

            @Override
            public String getVendor() 
            {
                return "Example Corp";
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }

            @Override
            public String getBuild()
            {
                return "29";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Corp. 2012";
            }
        };
    }
    
    @Override
    public void release()
    {
        ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
        SecurityProviderManager service = SecurityProviderManager.getInstance();
        // When no manager instance is returned, unregistering is skipped.
        if (service != null)
            service.unregister(this.configuration.getName());
        
    }

}
