/*
 * Connects a file-system history store to the module lifecycle: boot registers it as the
 * HistoryStore service and subscribes a cleaner to notifications, while release withdraws the
 * store service, so boot is expected to run before release.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule implements ReleasableModule {

	@Override
	public void boot()
	{
		ServiceRegistrar.get().registerService(HistoryStore.class, new FileSystemHistoryStore());
		((NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(new HistoryCleaner());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Returns a new anonymous descriptor on each call, with every field a fixed literal.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() { return "fshistorystore"; }
			@Override
			public String getVendor() { return "IBM"; }
			@Override 
			public String getVersion() { return "3.6.0.0"; }
			@Override 
			public String getBuild() { return "29"; }
			@Override
			public String getCopyright() { return "(c) Copyright IBM Corp. 2011, 2012"; }
		};
	}
	
	@Override
	public void release() {
		// Withdraws the store service registered in boot.
		ServiceRegistrar.get().removeService(HistoryStore.class);
	}

}
