/*
 * Plugs a file-system-backed history store into the module framework. On boot it registers the
 * store as the HistoryStore service and adds a HistoryCleaner as a notification consumer. It
 * describes itself through a descriptor with fixed values. On release it removes the HistoryStore
 * service.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/** 
 * FsHistoryStore module. Registers the HistoryStore service implementation.
 */
public class FsHistoryModule implements ReleasableModule 
{
    @Override
    public void boot() 
    {
        // The cleaner is registered after the store. The cast assumes the registrar returns a
        // NotificationRegistrar for that class key.
        ServiceRegistrar.get().registerService(HistoryStore.class,
                    new FileSystemHistoryStore());
        
        ((NotificationRegistrar)ServiceRegistrar.get()
                .getService(NotificationRegistrar.class))
                .registerConsumer(new HistoryCleaner());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() 
    {
        // Each call builds a new anonymous descriptor whose getters return constant strings.
        return new ModuleDescriptor()
        {

            @Override
            public String getModuleName() {
                return "fshistorystore";
            }

            @Override
            public String getVendor() {
                return "Northwind";
            }

            @Override
            public String getVersion() {
                return "2.1.0.1";
            }

            @Override
            public String getBuild() {
                return "151";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Northwind 2011, 2012";
            }
            
        };
    }

    @Override
    public void release() 
    {
        // Removes the HistoryStore service registered in boot, keyed by the same interface class.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }

}
