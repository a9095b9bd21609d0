/*
 * Registers a file-system history store as the HistoryStore service on boot and adds a
 * HistoryCleaner consumer to the notification registrar; release removes only the store. The
 * descriptor reports fixed identity strings.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule
    implements ReleasableModule
{

    public void boot()
    {
        ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
        // Boot requires a NotificationRegistrar service to be registered already, since its result
        // is cast and used without a check.
        NotificationRegistrar notReg = (NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class);
        notReg.registerConsumer(new HistoryCleaner());
    }

    public void release()
    {
        // Removal is keyed by the HistoryStore interface, so whatever implementation is registered
        // under it goes.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }

    public com.qualara.ae.module.ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a fresh anonymous descriptor whose getters all return constants.
        return new ModuleDescriptor() {

            public String getModuleName()
            {
                return "fshistorystore";
            }

            public String getVendor()
            {
                return "Acme";
            }

            public String getVersion()
            {
                return "2.0.0.1";
            }

            public String getBuild()
            {
                return "46";
            }

            public String getCopyright()
            {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }

        };
    }
}
