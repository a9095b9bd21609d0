/*
 * Plugs a file-system history store into the module lifecycle: boot registers a new
 * FileSystemHistoryStore as the HistoryStore service and adds a HistoryCleaner as a notification
 * consumer, and release removes the HistoryStore service again.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * FSHistoryStore module 
 */
public class FsHistoryModule implements ReleasableModule {

    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
        // The looked-up registrar is used directly, so a NotificationRegistrar service must
        // already be registered before boot runs.
        NotificationRegistrar serviceRegistrar =
            ServiceRegistrar.get().getService(NotificationRegistrar.class);
        serviceRegistrar.registerConsumer(new HistoryCleaner());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all fixed literals.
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
                return "3.5.0.0";
            }
            
            @Override
            public String getBuild() {
                return "101";
            }
            
            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Only the store is removed here; release does nothing with the HistoryCleaner consumer
        // added in boot.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }


}
