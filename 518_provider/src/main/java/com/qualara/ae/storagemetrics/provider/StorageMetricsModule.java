/*
 * Wires up storage metrics at boot by registering two listeners with the service registrar. When
 * the notification service becomes available, the module registers an asynchronous metrics
 * consumer and publishes the storage metrics provider. When a file system provider becomes
 * available, the module replaces it once with a wrapper that delegates to it.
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

/**
 * Module to start up all the metrics providers
 */
public class StorageMetricsModule implements ReleasableModule {
	
	/**
	 * Static, so it is shared by every instance of the module; once set, no later callback wraps
	 * again, and release never resets it.
	 */
	private static boolean registered = false;

	/**
	 * Start up the metrics providers
	 */
	@Override
	public void boot() {
		
		ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				NotificationRegistrar nr = ServiceRegistrar.get().getService(NotificationRegistrar.class);
				nr.registerConsumer(new AsyncMetricsUpdater());
				ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
			}
		});
		
		ServiceRegistrar.get().onService(FileSystemProvider.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				// Wrap the real file system provider only once, replacing it with the metrics-collecting one
				if (!registered) {
					// Set before re-registering, so a listener call triggered by the registration
					// below finds it already true and does not wrap the wrapper.
					registered = true;
					// Fetched before replacement so the wrapper delegates to the provider
					// registered at this moment.
					FileSystemProvider realFs = ServiceRegistrar.get().getService(FileSystemProvider.class);
					ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
				}
			}
		});
	}

	/**
	 * Returns the current module descriptor
	 * @return Fully formed module descriptor
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "storagemetricsprovider";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}
			
			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2014";
			}
		};
	}

	/**
	 * Release the metrics provider service.
	 */
	@Override
	public void release() {
		// Only the metrics provider is removed; the file system wrapper and the notification
		// consumer stay registered.
		ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
	}
}
