/*
 * Boot puts a FileSystemHistoryStore into the service registry under HistoryStore and adds a
 * HistoryCleaner as a consumer of the registry's NotificationRegistrar. Release removes only the
 * HistoryStore entry and does not unregister the cleaner. The descriptor returns fixed identifying
 * strings.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers a file system based history store and its cleaner.
 */
public class FsHistoryModule implements ReleasableModule {

    @Override
    public void boot() {
        ServiceRegistrar sr = ServiceRegistrar.get();
        sr.registerService(HistoryStore.class, new FileSystemHistoryStore());
        // The store is registered before the cleaner is attached, so the store is already in the
        // registry when the cleaner is added.
        NotificationRegistrar nr = (NotificationRegistrar) sr.getService(NotificationRegistrar.class);
        nr.registerConsumer(new HistoryCleaner());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all constant literals.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "fshistorystore";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "3.2.3.0";
            }

            @Override
            public String getBuild() {
                return "4";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Removal is keyed by the same HistoryStore interface type that boot used for
        // registration.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }

}
