/*
 * Creates a SecurityProviderManager and registers it with the shared ServiceRegistrar when the
 * module boots, then removes it by its class key on release; the module object also acts as its
 * own descriptor, returning fixed identity strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/*
 * This module registers the SecurityProviderManager service on boot
 * and removes it on release.
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor
{

    @Override
    public void boot()
    {
    	
        //initiate SecurityProviderManager
        SecurityProviderManager manager = new SecurityProviderManager();
        // The class object is the lookup key, so release must remove with this same key.
        ServiceRegistrar.get().registerService(
                SecurityProviderManager.class, manager);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Returning this works because the class implements ModuleDescriptor itself.
        return this;
    }

    @Override
    public String getModuleName()
    {
        return "securityprovidermanager";
    }

    @Override
    public String getVendor()
    {
        return "ExampleVendor";
    }

    @Override
    public String getVersion()
    {
        return "2.1.0.1";
    }

    @Override
    public String getBuild()
    {
        return "151";
    }

    @Override
    public String getCopyright()
    {
        return "(c) Copyright ExampleVendor 2012";
    }

    @Override
    public void release()
    {
        // Removes by class key only, undoing the registration made in boot.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);

    }
}
