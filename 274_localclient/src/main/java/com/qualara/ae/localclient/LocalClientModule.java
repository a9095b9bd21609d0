/*
 * Registers two services with the shared service registrar when the module boots: a factory that
 * builds a local client for a given user and locale, and a local container reader. Release removes
 * both again. The descriptor reports fixed module metadata.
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

public class LocalClientModule implements ReleasableModule{

    public void boot() {
        // Each getClient call builds a fresh client, so no client is cached or shared between
        // users.
        ServiceRegistrar.get().registerService( LocalClientService.class, new LocalClientService(){
            @Override
            public LocalClient getClient( User user, Locale userLocale ) {
                return new LocalClient( user, userLocale );
            }

            // Left empty, so the end of booting triggers no action for this service.
            public void bootComplete() {
            }
        } );
        ServiceRegistrar.get().registerService( ContainerReader.class, new LocalContainerReader() );
    }

    /**
     * Builds a new descriptor on every call; it holds only constant values.
     */
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor(){

            public String getModuleName() {
                return "localClient";
            }

            public String getVendor() {
                return "Acme Analytics";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "29";
            }

            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2011, 2012";
            }            
        };
    }
  
    /**
     * Undoes boot by removing both registered services, in reverse order of registration.
     */
    public void release() {
       ServiceRegistrar.get().removeService( ContainerReader.class );
       ServiceRegistrar.get().removeService( LocalClientService.class );
    }
}
