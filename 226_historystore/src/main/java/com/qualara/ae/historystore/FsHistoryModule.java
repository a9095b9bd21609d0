/*
 * Boots a file-system history store into the shared service registry and attaches a
 * history-cleaning consumer to the notification registrar, then removes the store on release. The
 * boot step relies on a NotificationRegistrar service already being registered, because it casts
 * and calls the looked-up service directly.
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
		ServiceRegistrar.get().registerService(HistoryStore.class,
				new FileSystemHistoryStore());

		((NotificationRegistrar) ServiceRegistrar.get().getService(
				NotificationRegistrar.class))
				.registerConsumer(new HistoryCleaner());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor that returns fixed identity strings.
		return new ModuleDescriptor() {
			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}

			@Override
			public String getModuleName() {
				return "fshistorystore";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
		};
	}

	@Override
	public void release() {
		// Only the store registration is removed here.
		ServiceRegistrar.get().removeService(HistoryStore.class);
	}
}
