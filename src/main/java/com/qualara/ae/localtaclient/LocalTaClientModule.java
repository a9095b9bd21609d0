/*
 * Exposes local TA clients through the service registry while the module is live. boot registers a
 * LocalTaClientService factory, and release removes it by the same interface key, so release
 * undoes boot. The descriptor reports fixed identity strings.
 */
package com.qualara.ae.localtaclient;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

public class LocalTaClientModule implements ReleasableModule {

    @Override
    public void boot() {
        // Registered under the interface class, so lookups by LocalTaClientService resolve to this
        // anonymous implementation.
        ServiceRegistrar.get().registerService(LocalTaClientService.class, new LocalTaClientService() {
            @Override
            public LocalTaClient getClient(User user, Locale locale) {
                // No caching: each call yields a fresh client bound to the given user and locale.
                return new LocalTaClient(user, locale);
            }

        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor object, though its values never change.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "localTaClient";
            }

            @Override
            public String getVendor() {
                return "Acme Analytics";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            @Override
            public String getBuild() {
                return "29";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Uses the same class key as boot, so this removes that registration.
        ServiceRegistrar.get().removeService(LocalTaClientService.class);
    }

}
