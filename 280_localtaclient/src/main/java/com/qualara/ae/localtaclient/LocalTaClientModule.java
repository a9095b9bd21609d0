/*
 * Registers a LocalTaClientService on boot and removes it on release, so the service can only be
 * looked up between those two calls. The service builds a LocalTaClient for each owner and locale
 * it is asked for. The module describes itself through a descriptor of fixed strings.
 */
package com.qualara.ae.localtaclient;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

/**
 * Module to run the Local TA Client service
 * 
 */
public class LocalTaClientModule implements ReleasableModule
{

    @Override
    public void boot()
    {
        // The service is registered under its interface class, the same key release uses to remove
        // it.
        ServiceRegistrar.get().registerService(LocalTaClientService.class, new LocalTaClientService()
        {
            @Override
            public LocalTaClient getClient(User owner, Locale locale)
            {
                // Each call builds a new client, so nothing is cached or shared between callers.
                return new LocalTaClient(owner, locale);
            }
        });
    }

    @Override
    public void release()
    {
        ServiceRegistrar.get().removeService(LocalTaClientService.class);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call returns a new anonymous descriptor whose methods all return constant literals.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "localTaClient";
            }
            public String getVendor()
            {
                return "Example Vendor";
            }
            @Override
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
                return "(c) Copyright Example Vendor Corp. 2011, 2012";
            }
        };
    }
}
