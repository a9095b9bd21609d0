/*
 * Creates a SecurityProviderManager when the module boots and registers it in the shared
 * ServiceRegistrar under its class, then removes that registration when the module is released.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {
    public void boot() {
    	SecurityProviderManager secProvider = new SecurityProviderManager();
		// Registered under the class key, so other code looks the manager up by
		// SecurityProviderManager.class.
		ServiceRegistrar.get().registerService(SecurityProviderManager.class,secProvider);
    }

    public ModuleDescriptor getModuleDescriptor() {
        // The module serves as its own descriptor, so the getters below supply its metadata.
        return this;
    }

    public String getModuleName() {
		return "securityprovidermanager";
    }

    public String getVendor() {
        return "Acme Systems";
    }

    public String getVersion() {
        return "3.6.0.0";
    }

    public String getBuild() {
        return "29";
    }
    
    public String getCopyright() {
        return "(c) Copyright Acme Systems 2012";
    }
    public void release() {
        // Removes the entry by the same class key that boot used to register it.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);
    }
    

   
}
