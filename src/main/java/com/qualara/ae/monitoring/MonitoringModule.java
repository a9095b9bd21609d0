package com.qualara.ae.monitoring;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that starts monitoring and registers it as a notification consumer.
 */
public class MonitoringModule implements ReleasableModule 
{
	/**
	 * Constructs a module.
	 */
	public MonitoringModule()
	{
		
	}
	
    @Override
    public void boot()
    {
    	// Defer startup until the notification registrar is available, then
    	// start monitoring and register it as a consumer.
    	ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				Monitoring monitoring = Monitoring.get();
	    		// Monitoring is started before it is registered, so it is already running when it
	    		// becomes a consumer.
	    		monitoring.start();
	    		
				ServiceRegistrar registrar = ServiceRegistrar.get();
				// The callback signals that the registrar exists, so the non-null lookup is used
				// here.
				NotificationRegistrar notifyReg = (NotificationRegistrar) registrar.getService(NotificationRegistrar.class);
	    		notifyReg.registerConsumer(monitoring);  
			}
		});
    }
	
    @Override
	public ModuleDescriptor getModuleDescriptor()
	{
		ModuleDescriptor result = new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "monitoring";
			}
			
			@Override
			public String getVendor()
			{
				return "IBM";
			}
			
			@Override
			public String getVersion()
			{
				return "3.6.0.0";
			}
			
			@Override
			public String getBuild()
			{
				return "358";
			}
			
			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
			
		return result;
	}
    
    @Override
    public void release()
    {
    	// Stop monitoring and unregister it as a notification consumer.
    	NotificationRegistrar notifyReg = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
    	// Without a registrar nothing is stopped or unregistered; monitoring only ever starts
    	// inside the available callback, which needs that registrar.
    	if (notifyReg != null)
    	{
    		Monitoring monitoring = Monitoring.get();
    		monitoring.stop();
    		// Unregistering relies on Monitoring.get() returning the same object registered in
    		// boot.
    		notifyReg.unregisterConsumer(monitoring);
    	}
    }
}
