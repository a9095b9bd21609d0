/*
 * Makes local client and container-reader services available through the shared service registrar
 * while the module is live, and describes the module with fixed metadata. Boot registers both
 * services, keyed by their interface classes, and release removes those same two keys, so other
 * code can look them up only between the two calls.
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
 * Module descriptor and lifecycle for the local client module.
 */
public class LocalClientModule implements ReleasableModule {

    public void boot() {
        // register local client capability
        ServiceRegistrar.get().registerService(LocalClientService.class, new LocalClientService() {

            @Override
            public LocalClient getClient(User user, Locale locale) {
                // No client is cached: each call builds a fresh LocalClient bound to the caller's
                // user and locale.
                return new LocalClient(user, locale);
            }

            public void bootComplete() {}
        });
        
        
        ServiceRegistrar.get().registerService(ContainerReader.class,new LocalContainerReader());
    }
    
    /**
     * Removal is by interface class, in the reverse order of registration in boot.
     */
    public void release() {
        ServiceRegistrar.get().removeService(ContainerReader.class);
        ServiceRegistrar.get().removeService(LocalClientService.class);
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, but every getter returns a constant
        // string.
        return new ModuleDescriptor() {
            
            public String getVendor() {
                return "Example Vendor";
            }
            
            @Override
            public String getVersion() {
                return "3.6.0.0";
            }
            
            public String getModuleName() {
                return "localClient";
            }
            
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
            
            public String getBuild() {
                return "358";
            }
        };
    }

}
