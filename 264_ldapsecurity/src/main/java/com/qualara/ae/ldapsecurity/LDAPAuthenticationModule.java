/*
 * Plugs an LDAP-backed authentication provider into the security provider manager as a loadable
 * module. On boot it waits for the manager service, then initializes a provider with this module's
 * configuration and registers that configuration as the default; on release it removes the
 * provider service and unregisters the configuration by name.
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
     * Shared by boot and release, so release unregisters under the name of the same configuration
     * that boot registered.
     */
    private LDAPSecurityProviderConfiguration configuration = new LDAPSecurityProviderConfiguration();
    
    @Override
    public void boot() {

	// Once SecurityProviderManager is available, initialize an LDAP authentication
	// provider and register its configuration as the default one
	ServiceRegistrar.get().onService(SecurityProviderManager.class, new ServiceRegistrar.ServiceListener() {
	    // Runs once the manager service becomes available, which may be after boot has returned.
	    public void available() {
		LDAPAuthenticationProvider authenticationProvider = new LDAPAuthenticationProvider();
		authenticationProvider.init(configuration);
		SecurityProviderManager.getInstance().register(configuration);
		SecurityProviderManager.getInstance().setDefaultConfiguration(configuration);

	    }
	});
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {

	// A new descriptor is built on each call, returning fixed identifying strings.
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
		return "3.6.0.0";
	    }

	    @Override
	    public String getBuild() {
		return "358";
	    }

	    @Override
	    public String getCopyright() {
		return "(c) Copyright Example Vendor 2012";
	    }

	};

    }

    @Override
    public void release() {
	ServiceRegistrar.get().removeService(LDAPAuthenticationProvider.class);
	
	SecurityProviderManager service = SecurityProviderManager.getInstance();
	// With no manager instance there is no registration to undo, so unregistering is skipped.
	if (service != null) {
	    service.unregister(configuration.getName());
	}
    }
}
