/*
 * Registers a new SecurityProviderManager with the ServiceRegistrar singleton when the module
 * boots and removes it on release. The same object also serves as its own module descriptor,
 * returning fixed identification strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers a SecurityProviderManager service on boot
 * and removes it again on release.
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor
{

    @Override
    public void boot()
    {
        SecurityProviderManager mgr = new SecurityProviderManager();
        // The class object is the lookup key, so callers asking the registrar for
        // SecurityProviderManager receive this instance.
        ServiceRegistrar.get().registerService(SecurityProviderManager.class, mgr);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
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
        return "Acme";
    }

    @Override
    public String getVersion()
    {
        return "3.5.0.0";
    }

    @Override
    public String getBuild()
    {
        return "101";
    }

    @Override
    public String getCopyright()
    {
        return "(c) Copyright Acme Inc. 2012";
    }


    @Override
    public void release()
    {
        // Removal uses the same class key that boot registered under.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);
    }

}
