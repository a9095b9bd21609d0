/*
 * Sets up storage metrics by listening for services in the shared registrar. Once a notification
 * registrar is available, it adds an asynchronous metrics updater as a consumer and then publishes
 * the storage metrics provider. Once a file system provider is available, it registers a metrics
 * wrapper around it under the same service type. Release withdraws only the metrics provider.
 */
package com.qualara.ae.storagemetrics.provider;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.storagemetrics.provider.impl.AsyncMetricsUpdater;
import com.qualara.ae.storagemetrics.provider.impl.FSMetricsProvider;
import com.qualara.ae.storagemetrics.provider.impl.StorageMetricsProviderImpl;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

public class StorageMetricsModule implements ReleasableModule {

	/**
	 * Static, so it is shared by every instance of the module, and release leaves it set.
	 */
	private static boolean registered=false;

	public void boot() {
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceListener() {
			public void available() {
				NotificationRegistrar notReg = ServiceRegistrar.get().getService(NotificationRegistrar.class);
				notReg.registerConsumer(new AsyncMetricsUpdater());
				// Published after the updater is registered as a consumer.
				ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
			}
		});

		ServiceRegistrar.get().onService(FileSystemProvider.class, new ServiceListener() {
			public void available() {
				// Wrap the real file system only once; registering the wrapper fires this listener again
				if (!registered) {
					registered=true;
					// Read before registering the wrapper, so the wrapper receives the provider
					// that was registered before it.
					FileSystemProvider realFs = ServiceRegistrar.get().getService(FileSystemProvider.class);
					ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
				}
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "storagemetricsprovider"; //$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "ExampleCo"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.6.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "39"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleCo 2014, 2024"; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void release() {
		// The updater consumer and the file system wrapper stay registered.
		ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
	}

}
