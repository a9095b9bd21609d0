/*
 * Registers a file-system-backed history store and a history-cleaning notification consumer when
 * the module boots, and withdraws the store on release. Both registrations go through the shared
 * service registry, and the notification registrar is fetched from that registry.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Releasable module that registers a history store backed by the file system.
 */
public class FsHistoryModule implements ReleasableModule
{
    @Override
    public void boot()
    {
        ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());

        // The cast and the call below rely on a NotificationRegistrar service already being
        // registered.
        NotificationRegistrar reg = (NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class);
        reg.registerConsumer(new HistoryCleaner());
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor that returns fixed identification strings.
        return new ModuleDescriptor()
        {
            public String getModuleName() { return "fshistorystore"; }

            public String getVendor() { return "Example Vendor"; }

            public String getVersion() { return "3.6.0.0"; }

            public String getBuild() { return "358"; }

            public String getCopyright() { return "(c) Copyright Example Vendor 2011, 2012"; }
        };
    }

    @Override
    public void release() {
        // Removes only the HistoryStore registration made in boot.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }
}
