/*
 * Makes local client access available by registering two services with the shared ServiceRegistrar
 * when the module boots: a factory for LocalClient instances and a LocalContainerReader under the
 * ContainerReader interface. It reports fixed identity details through a ModuleDescriptor. On
 * release it removes both registrations, so release only undoes what boot set up.
 */
package com.qualara.ae.localclient;

import com.qualara.ae.client.impl.LocalContainerReader;
import com.qualara.ae.client.local.LocalClient;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

public class LocalClientModule implements ReleasableModule {

    /**
     * boot the LocalClientModule
     */
    public void boot() {
        // Each getClient call builds a new LocalClient for the given user and locale; nothing is
        // cached, so separate callers never share a client instance.
        ServiceRegistrar.get().registerService(LocalClientService.class, new LocalClientService() {

            // Boot completion needs no extra work for the local client, so this hook is
            // intentionally empty.
            @Override
            public void bootComplete() {
            }

            @Override
            public LocalClient getClient(User user, Locale locale) {
                return new LocalClient(user, locale);
            }

        });

        // register the local implementation of the interface 'ContainerReader'
        ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader());

    }

    /**
     * get the ModuleDescriptor for the LocalClientModule
     *
     * @return the ModuleDescriptor
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // Every call returns a new descriptor whose values are fixed literals.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "localClient";
            }

            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        // Both services registered in boot are removed here, in the reverse order of their
        // registration.
        ServiceRegistrar.get().removeService(ContainerReader.class);
        ServiceRegistrar.get().removeService(LocalClientService.class);
    }

}
