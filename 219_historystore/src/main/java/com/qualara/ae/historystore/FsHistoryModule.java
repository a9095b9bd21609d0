/*
 * Plugs a file-system-backed history store into the service registry on boot and hooks a
 * HistoryCleaner into the notification registrar so it receives notifications. release removes the
 * store's service registration again.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.utilities.services.ServiceRegistrar;

public class FsHistoryModule implements ReleasableModule {
	public FsHistoryModule() {
	}

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(HistoryStore.class,
				new FileSystemHistoryStore());
		// The cast is needed because getService is not typed to NotificationRegistrar.
		NotificationRegistrar registrar = (NotificationRegistrar) ServiceRegistrar.get().getService(
				NotificationRegistrar.class);
		registrar.registerConsumer(new HistoryCleaner());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose methods return fixed identifying
		// strings.
		return new ModuleDescriptor() {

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
				return "3.0.0.1";
			}

			@Override
			public String getBuild() {
				return "302";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// Only the HistoryStore service registration is removed here.
		ServiceRegistrar.get().removeService(HistoryStore.class);

	}
}
