/*
 * Makes a local client service available through the shared service registrar while the module is
 * active. boot registers an anonymous LocalTaClientService under its class key, and release
 * removes the entry under that same key, so the two calls pair up. getModuleDescriptor only
 * reports fixed identifying strings.
 */
package com.qualara.ae.localtaclient;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

public class LocalTaClientModule implements ReleasableModule
{

    public void boot()
    {
        ServiceRegistrar.get().registerService(LocalTaClientService.class, new LocalTaClientService()
        {
            @Override
            public LocalTaClient getClient(User user, Locale locale)
            {
                // A new client is built for every call from the given user and locale, so nothing
                // is cached or shared between callers.
                return new LocalTaClient(user, locale);
            }
        });
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Every getter returns a constant, so each call yields a new object with identical values.
        return new ModuleDescriptor()
        {

            public String getModuleName()
            {
                return "localTaClient";
            }

            public String getVendor()
            {
                return "Acme";
            }

            @Override
            public String getVersion()
            {
                return "3.5.0.0";
            }

            public String getBuild()
            {
                return "129";
            }

            public String getCopyright()
            {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
        };
    }

    public void release()
    {
        // Uses the same class key that boot registered under, which undoes that registration.
        ServiceRegistrar.get().removeService(LocalTaClientService.class);
    }
}
