package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Implementation of the servicedefs module.
 */

public class ServiceDefsModule implements ReleasableModule
{

	/** 
	 * This module needs to register some services. It does not need to do
	 * anything else on boot. 
	 */

	public void boot()
	{
		// Make the lock manager available.
		
		ServiceRegistrar.get().registerService(LockManager.class, new LocalLockManager());
	}

	/**
	 * Construct the module descriptor. 
	 */
	
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new descriptor whose getters return fixed literals, so the name,
		// version and build change only by editing these strings.
		return(new ModuleDescriptor() {

			
			public String getBuild()
			{
				return("151");
			}

			public String getCopyright()
			{
				return("(c) Copyright Example Vendor 2011, 2012");
			}

		
			public String getModuleName()
			{
				return("servicedefs");
			}

			
			public String getVendor()
			{
				return("Example Vendor");
			}

			
			public String getVersion()
			{
				return("2.1.0.1");
			}
		});
	}

	/**
	 * The module has been unloaded. Unregister services. 
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	
	public void release()
	{
        // Removes by the same LockManager key that boot registers under, so boot and release must
        // change together.
        ServiceRegistrar.get().removeService(LockManager.class);
	}

}
