/*
 * Wires a file-system history store into the module lifecycle: boot publishes a
 * FileSystemHistoryStore under the HistoryStore key and adds a HistoryCleaner as a notification
 * consumer, the descriptor reports fixed identity strings, and release withdraws the HistoryStore
 * service.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule implements ReleasableModule {

    @Override
    public void boot() {
        // register a service which can be used to retrieve the HistoryStore instance
        ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
        // we register the history cleaner as a notification consumer too
        NotificationRegistrar nr = (NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class);
        nr.registerConsumer(new HistoryCleaner());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters all return constant strings.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "fshistorystore";
            }

            @Override
            public String getVendor()
            {
                return "IBM";
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }

            @Override
            public String getBuild()
            {
                return "39";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // This removes only the registration keyed by HistoryStore.class, the same key boot used.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }

}
