/*
 * Publishes a local client service and a local container reader through the shared
 * ServiceRegistrar while the module is booted, and withdraws both on release. boot and release
 * work as a pair, using the same interface classes as registry keys. A separate descriptor reports
 * fixed module metadata.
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

/**
 * This {@link ReleasableModule} is responsible for registering the
 * {@link LocalContainerReader} and the {@link LocalClientService}
 */
public class LocalClientModule implements ReleasableModule
{

    /**
     * Each call builds a new anonymous descriptor whose getters all return constant strings.
     */
    public ModuleDescriptor getModuleDescriptor()
    {
        return new ModuleDescriptor()
        {

            public String getCopyright()
            {
                return "(c) Copyright ExampleCo 2011, 2012";
            }

            public String getBuild()
            {
                return "406";
            }

            public String getVersion()
            {
                return "3.5.0.0";
            }

            public String getVendor()
            {
                return "ExampleCo";
            }

            public String getModuleName()
            {
                return "localClient";
            }
        };
    }

    /**
     * Removes the entries under the same two keys that boot registers, in the reverse of boot's
     * order.
     */
    public void release()
    {
        ServiceRegistrar.get().removeService(ContainerReader.class);
        ServiceRegistrar.get().removeService(LocalClientService.class);
    }

    /**
     * {@inheritDoc}
     */
    public void boot()
    {
        // Each getClient call builds a new LocalClient from the caller's user and locale, so no
        // client is cached or shared.
        ServiceRegistrar.get().registerService(LocalClientService.class, new LocalClientService()
        {
        
            public void bootComplete()
            {
                // do nothing
            }
        
            public LocalClient getClient(User user, Locale locale) 
            {
                return new LocalClient(user, locale);
            }
        });
        // Callers looking up ContainerReader from the registry receive this local implementation.
        ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader());
    }

}
