/*
 * Plugs a file-system-backed history store into the module framework. Boot registers a
 * FileSystemHistoryStore under the HistoryStore key and adds a HistoryCleaner as a notification
 * consumer. Release removes the HistoryStore service again, and the descriptor supplies fixed
 * identifying strings.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module wrapper for the file system history store
 */
public class FsHistoryModule implements ReleasableModule {

    @Override
    public void boot() {
        //create and register a FileSystemHistoryStore service object
        ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
        //create and register a HistoryCleaner as a notification consumer
        NotificationRegistrar notReg = (NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class);
        // This relies on a NotificationRegistrar service already being registered when this module
        // boots.
        notReg.registerConsumer(new HistoryCleaner());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, and every value it returns is a constant
        // string.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "fshistorystore";
            }

            @Override
            public String getVendor() {
                return "ExampleVendor";
            }

            @Override
            public String getVersion() {
                return "3.1.0.0";
            }

            @Override
            public String getBuild() {
                return "130";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright ExampleVendor 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // This undoes the HistoryStore registration made in boot.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }
}
