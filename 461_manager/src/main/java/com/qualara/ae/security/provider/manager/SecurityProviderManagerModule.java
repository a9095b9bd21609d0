/*
 * Boot creates a manager and registers it with the shared service registrar under its class, and
 * release removes that entry again; the module also acts as its own descriptor, returning fixed
 * identity strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * <p>The Security Provider Manager module definition.</p>
 * 
 * 
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {

    @Override
    public void boot() {
    	SecurityProviderManager manager = new SecurityProviderManager();
    	// The class key used here is the same one release passes to removeService, so both must
    	// change together.
    	ServiceRegistrar.get().registerService(SecurityProviderManager.class, manager);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Returning this makes the constant getters below the descriptor values.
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

    @Override
    public void release() { 
    	ServiceRegistrar.get().removeService(SecurityProviderManager.class);        
    }
}
