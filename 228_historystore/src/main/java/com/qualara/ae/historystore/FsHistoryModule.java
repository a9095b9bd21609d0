/*
 * Plugs a file-system history store into the module system. On boot it registers a
 * FileSystemHistoryStore as the HistoryStore service and adds a HistoryCleaner as a notification
 * consumer. Release takes the store back out of the service registry.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule implements ReleasableModule 
{
	
    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(HistoryStore.class
            , new FileSystemHistoryStore());
        // The NotificationRegistrar is looked up through the shared registry and cast, so it must
        // already be registered under that class.
        NotificationRegistrar nr = 
			(NotificationRegistrar) ServiceRegistrar.get().getService(NotificationRegistrar.class);
        nr.registerConsumer(new HistoryCleaner());
    }
 
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor that returns fixed strings.
        return  new ModuleDescriptor() {          
            @Override
            public String getModuleName() {
                return "fshistorystore";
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
                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }
 
    @Override
    public void release() {
        //Remove the history store from the registry.
        ServiceRegistrar.get().removeService(HistoryStore.class);
    }
 
}
