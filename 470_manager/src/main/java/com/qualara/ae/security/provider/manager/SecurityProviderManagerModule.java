package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers a SecurityProviderManager
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {
	
    @Override
    public void boot() {
        SecurityProviderManager manager = new SecurityProviderManager();
        // The class object is the registry key, so later lookups by SecurityProviderManager.class
        // resolve to this instance.
        ServiceRegistrar.get().registerService(SecurityProviderManager.class, manager);
    }
    
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return this;
    }
    
    @Override
    public String getModuleName() {
        return "securityprovidermanager";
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

    @Override
    public void release() {
        // Uses the same class key that boot registered under.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);
    }
    
}
