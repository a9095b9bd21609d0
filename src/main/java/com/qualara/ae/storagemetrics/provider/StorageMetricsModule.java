/*
 * Module that, at boot, registers two service listeners. When a NotificationRegistrar becomes
 * available, it registers an AsyncMetricsUpdater consumer and publishes a
 * StorageMetricsProviderImpl as the StorageMetricsProvider service. When a FileSystemProvider
 * becomes available, it replaces that provider with an FSMetricsProvider built around the current
 * one. Release removes only the StorageMetricsProvider service.
 */
package com.qualara.ae.storagemetrics.provider;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.storagemetrics.provider.impl.AsyncMetricsUpdater;
import com.qualara.ae.storagemetrics.provider.impl.FSMetricsProvider;
import com.qualara.ae.storagemetrics.provider.impl.StorageMetricsProviderImpl;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class StorageMetricsModule implements ReleasableModule
{
    /**
     * Static, so it is shared by every instance and is never reset, including by release; once
     * set, a later boot never wraps the file system again.
     */
    private static boolean registered = false;
    
    @Override
    public void boot()
    {
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
            {
                @Override
                public void available()
                {
                    ((NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(new AsyncMetricsUpdater());
                    // The consumer is registered before the provider service is published, so it
                    // is in place by the time the service appears.
                    ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
                }
            }
        );
        
        ServiceRegistrar.get().onService(FileSystemProvider.class,
            new ServiceRegistrar.ServiceListener()
            {
                @Override
                public void available()
                {
                    // Wrap the current file system provider only once.
                    if (!registered)
                    {
                        // Set before registerService, so a re-entrant call of this listener caused
                        // by registering the wrapper sees true and does not wrap the wrapper.
                        registered = true;
                        
                        // The current provider must be fetched before it is replaced, because the
                        // wrapper is built around it.
                        FileSystemProvider realFs = ServiceRegistrar.get().getService(FileSystemProvider.class);

                        ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
                    }
                }
            }
       );
    }

    public ModuleDescriptor getModuleDescriptor() 
    {
        // Builds a new anonymous descriptor on each call; every getter returns a fixed string.
        return new ModuleDescriptor()
        {
            public String getModuleName() 
            { 
                return "storagemetricsprovider";
            }
            public String getVendor() 
            {
                return "IBM";
            }
            public String getVersion() 
            { 
                return "3.2.3.0";
            }
            public String getBuild() 
            { 
                return "4"; 
            }
            public String getCopyright() 
            { 
                return "(c) Copyright IBM Corp. 2014";
            }
        };
    }

    @Override 
    public void release() 
    {
        // Removes only the StorageMetricsProvider service; the file system wrapper, the
        // notification consumer and the registered flag are all left in place.
        ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
    }
}
