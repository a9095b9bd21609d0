/*
 * Wires storage metrics into the service registry when this module boots. Once a notification
 * registrar is available, it registers an asynchronous metrics consumer and publishes the storage
 * metrics provider service. Once a file system provider is available, it replaces that provider
 * with a metrics-collecting wrapper around it. Release withdraws the storage metrics provider
 * service.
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

public class StorageMetricsModule implements ReleasableModule {
    
    /**
     * Static, so it is shared by every instance of this module. It limits the file system wrapping
     * to a single time, even if the listener fires again or boot runs more than once.
     */
    private static boolean registered = false;
    
    @Override
    public void boot() {
        ServiceRegistrar.ServiceListener listener = new ServiceRegistrar.ServiceListener() {

            @Override
            public void available() {
                ((NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(new AsyncMetricsUpdater());
                ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
            }
        };
        ServiceRegistrar.get().onService(NotificationRegistrar.class, listener);
        
        // Wrap the real file system provider once so that file operations feed the storage metrics
        ServiceRegistrar.ServiceListener nested = new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                if (!registered) {
                    registered = true;
                    // The current provider must be read before the new one is registered under the
                    // same type, so the wrapper delegates to the provider it replaces rather than
                    // to itself.
                    FileSystemProvider realfs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
                    ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realfs));
                }
            }
        };
        ServiceRegistrar.get().onService(FileSystemProvider.class, nested);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "storagemetricsprovider";
            }

            @Override
            public String getVendor() {
                return "Example Corp";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "3";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2014";
            }
        };
    }

    @Override
    public void release() {
        // Only the metrics service is removed here.
        ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
    }
}
