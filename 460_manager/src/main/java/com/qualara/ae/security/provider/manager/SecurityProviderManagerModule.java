package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The security provider manager module, responsible for creating
 * and releasing components related to security provider management
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor
{
    /**
     * Boots the module
     */
    public void boot()
    {
        SecurityProviderManager securityProviderManager = new SecurityProviderManager();

        //make the security provider manager available via a service
        ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
        // Other components find the manager by looking up this class key rather than holding a
        // reference.
        serviceRegistrar.registerService(SecurityProviderManager.class, securityProviderManager);
    }

    /**
     * Gets the module descriptor for this module
     *
     * @return The module descriptor
     */
    public ModuleDescriptor getModuleDescriptor()
    {
        // This class implements ModuleDescriptor itself, so it serves as its own descriptor.
        return this;
    }

    public String getModuleName()
    {
        return "securityprovidermanager";
    }

    public String getVendor()
    {
        return "IBM";
    }

    public String getVersion()
    {
        return "3.1.0.0";
    }

    public String getBuild()
    {
        return "130";
    }

    public String getCopyright()
    {
        return "(c) Copyright IBM Corp. 2012";
    }

    /**
     * Shuts down the module.
     */
    public void release()
    {
        // Removes the service by the same class key used to register it in boot, so the two keys
        // must be changed together.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);
    }
}
