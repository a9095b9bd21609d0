/*
 * Makes a local client and a local container reader available through the shared service registry
 * while this module is loaded. boot registers both services, and release removes them again in
 * reverse order. getModuleDescriptor reports fixed identifying metadata for the module.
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
    public void boot() {
        ServiceRegistrar.get().registerService(LocalClientService.class,
                new LocalClientService() {
                    @Override
                    public LocalClient getClient(User logonUser, Locale locale) {
                        // Each call builds a fresh client for the given user and locale; nothing
                        // is cached between calls.
                        return new LocalClient(logonUser, locale);
                    }

                    public void bootComplete() {}
                }
        );

        // One reader instance is registered and shared by every lookup of the container reader
        // service.
        ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor object is returned on each call, but its values are all constants.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "localClient";
            }
            public String getVendor() {
                return "Acme";
            }
            @Override
            public String getVersion() {
                return "3.1.0.0";
            }
            public String getBuild() {
                return "130";
            }
            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
        };
    }

    public void release() {
        // Removes the registrations made in boot, so neither service stays reachable after the
        // module is released.
        ServiceRegistrar.get().removeService(ContainerReader.class);
        ServiceRegistrar.get().removeService(LocalClientService.class);
    }

}
