/*
 * Publishes storage metrics services once the services they depend on appear. When a notification
 * registrar becomes available, an asynchronous metrics updater is subscribed to it and a metrics
 * provider is published. When a file system provider appears, it is replaced by a metrics wrapper
 * that delegates to it. Release withdraws the metrics provider.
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

/**
 * Module providing storage metrics
 */
public class StorageMetricsModule implements ReleasableModule {


    /**
     * Static, so it holds across module instances; it lets the file system provider be wrapped at
     * most once.
     */
    private static boolean registered = false;

    public void boot() {
        // Inside the callback, the updater is registered as a consumer before the metrics provider
        // is published.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
            public void available() {
                ((NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(new AsyncMetricsUpdater());
                ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
            }
        });
        ServiceRegistrar.get().onService(FileSystemProvider.class, new ServiceRegistrar.ServiceListener() {
            public void available() {
                if (!registered) {
                    // The flag is set before the wrapper is registered, so a later availability
                    // notice for this service type does not wrap the wrapper.
                    registered = true;
                    // The current provider is fetched before its registration is replaced, so the
                    // wrapper delegates to it.
                    FileSystemProvider realFs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
                    ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
                }
            }
        });
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new descriptor whose methods return fixed strings.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "storagemetricsprovider";
            }
            public String getVendor() {
                return "Example Vendor";
            }
            public String getVersion() {
                return "3.5.0.0";
            }
            public String getBuild() {
                return "319";
            }
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2014";
            }
        };
    }

    public void release() {
        // Only the metrics provider is removed; the file system wrapper and the notification
        // consumer registered in boot stay in place.
        ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
    }
}
