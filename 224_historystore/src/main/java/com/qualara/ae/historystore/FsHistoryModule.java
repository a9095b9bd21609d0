/*
 * Plugs a file-system-backed history store into the module lifecycle: boot registers the store as
 * the HistoryStore service and subscribes a history cleaner to notifications, and release
 * withdraws the store service.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule implements ReleasableModule {
        public void boot() {
            ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
            // The notification registrar service must already be registered when boot runs, since
            // its result is used without a check.
            NotificationRegistrar r = (NotificationRegistrar ) ServiceRegistrar.get().getService(NotificationRegistrar.class);
            r.registerConsumer(new HistoryCleaner());
        }
        
        /**
         * Each call builds a new anonymous descriptor holding fixed identity strings.
         */
        public ModuleDescriptor getModuleDescriptor() { return new ModuleDescriptor() {
            public String getModuleName() { return "fshistorystore"; }
            public String getVendor() {return "IBM"; }
            public String getVersion() { return "3.5.0.0"; }
            public String getBuild() { return "129"; }
            public String getCopyright() { return "(c) Copyright IBM Corp. 2011, 2012"; }            
        };}
        
        /**
         * Only the store service registration from boot is undone here; the cleaner consumer stays
         * subscribed.
         */
        public void release() {
            ServiceRegistrar.get().removeService(HistoryStore.class);
        }
}
