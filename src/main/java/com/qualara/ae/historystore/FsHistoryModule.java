/*
 * Plugs the file-system history store into the module system. boot registers
 * FileSystemHistoryStore as the HistoryStore service and a HistoryCleaner as a notification
 * consumer. getModuleDescriptor returns fixed identity strings.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Provides a implementation of <code>HistoryStore</code> API.
 */
public class FsHistoryModule implements ReleasableModule {

	public void boot() {
		ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
		
        NotificationRegistrar reg = (NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class);
        reg.registerConsumer(new HistoryCleaner());
	}

	public ModuleDescriptor getModuleDescriptor() {
		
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
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
			
		};
	}

	public void release() {
		// Removes only the HistoryStore service; the consumer registered in boot is not
		// unregistered here.
		ServiceRegistrar.get().removeService(HistoryStore.class);
	}
}
