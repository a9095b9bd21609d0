/*
 * Module activator that waits for services to become available. When the notification registrar
 * appears, it registers an asynchronous metrics updater as a consumer and publishes a storage
 * metrics provider. When a file system provider appears, it registers a metrics wrapper in its
 * place under the same interface. A static flag limits the wrapping to once per class load.
 * Release removes only the metrics provider service.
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
 * Activator class for the module
 */
public class StorageMetricsModule implements ReleasableModule
{
	/**
	 * Static, so it is shared by every instance and stays true after release; a second boot in the
	 * same class loader does not wrap again.
	 */
	private static boolean registered = false;
	
	public void boot()
	{
		// The two listeners are independent, so the provider and the wrapper may appear in either
		// order.
		ServiceRegistrar.get().onService(NotificationRegistrar.class, 
			new ServiceRegistrar.ServiceListener()
			{
				/* (non-Javadoc)
				 * @see com.qualara.utilities.services.ServiceRegistrar.ServiceListener#available()
				 */
				public void available()
				{
					((NotificationRegistrar)ServiceRegistrar.get().getService(
						NotificationRegistrar.class)).registerConsumer(new AsyncMetricsUpdater());
					
					ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new StorageMetricsProviderImpl());
				}	
			});
		
		
		ServiceRegistrar.get().onService(FileSystemProvider.class, 
			new ServiceRegistrar.ServiceListener()
			{
				/* (non-Javadoc)
				 * @see com.qualara.utilities.services.ServiceRegistrar.ServiceListener#available()
				 */
				public void available()
				{
					// Wrap the real file system provider only once
					if (!registered)
					{
						// Setting the flag before registering means any availability callback
						// raised during the registration itself finds it set.
						registered = true;
						// The existing provider is looked up and passed to the wrapper before the
						// wrapper is registered under the same interface.
						FileSystemProvider realFs = (FileSystemProvider) ServiceRegistrar.get().getService( FileSystemProvider.class );
						ServiceRegistrar.get().registerService(FileSystemProvider.class, new FSMetricsProvider(realFs));
					}
				}	
			});		
		
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		// A new anonymous descriptor is built on each call.
		return new ModuleDescriptor()
		{
			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
			 */
			public String getModuleName()
			{
				return "storagemetricsprovider";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
			 */
			public String getVendor()
			{
				return "Example Vendor";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
			 */
			public String getVersion()
			{
				return "3.5.0.0";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getBuild()
			 */
			public String getBuild()
			{
				return "101";
			}
			
			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
			 */
			public String getCopyright()
			{
				return "(c) Copyright Example Vendor Corp. 2014";
			}
			
		};
	}
	
	public void release()
	{
		// The notification consumer and the file system wrapper stay registered.
		ServiceRegistrar.get().removeService(StorageMetricsProvider.class);
	}
}
