/*
 * Hooks storage metrics into the service registry once the services it depends on appear. When a
 * notification registrar becomes available, an asynchronous metrics consumer is registered with it
 * and a storage metrics provider is published. When a file system provider becomes available, it
 * is replaced under the same key by a metrics wrapper around it. Release withdraws only the
 * metrics provider.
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
     * Static, so it is shared by every instance of this module; release never resets it, so a
     * later boot will not wrap the file system again.
     */
    private static boolean registered = false;

    @Override
    public void boot()
    {
        // The consumer is registered before the provider is published, so metrics updates are
        // already subscribed when clients can first obtain the provider.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
        {
            @Override
            public void available()
            {
                ((NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(new AsyncMetricsUpdater());
                ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
            }
        });

        ServiceRegistrar.get().onService(FileSystemProvider.class, new ServiceRegistrar.ServiceListener()
        {
            @Override
            public void available()
            {
                // Wrap the real file system provider only once
                if (!registered)
                {
                    registered = true;

                    // The currently registered provider becomes the wrapper's delegate, and the
                    // wrapper then takes its place, so the flag stops any later callback from
                    // wrapping the wrapper.
                    FileSystemProvider realFs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
                    ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
                }
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "storagemetricsprovider";
            }

            @Override
            public String getVendor()
            {
                return "Example Vendor";
            }

            @Override
            public String getVersion()
            {
                return "3.5.0.0";
            }

            @Override
            public String getBuild()
            {
                return "406";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2014";
            }
        };
    }

    @Override
    public void release()
    {
        // The notification consumer and the file system wrapper stay in place.
        ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
    }
}
