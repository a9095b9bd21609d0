/*
 * Makes a LocalLockManager available through the shared ServiceRegistrar under the LockManager
 * type when the module boots, and removes that registration when it is released.
 */
package com.qualara.ae.servicedefs;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.locking.local.impl.LocalLockManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ServiceDefsModule implements ReleasableModule {

    public void boot() {
    
    	ServiceRegistrar osRegistrar = ServiceRegistrar.get();
		
		// The LockManager interface is the registration key, not the concrete class.
		osRegistrar.registerService(LockManager.class, new LocalLockManager()); 
		
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.module.ReleasableModule#getModuleDescriptor()
     */
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, and each of its getters returns a
        // fixed literal.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "servicedefs"; //$NON-NLS-1$
            }

            public String getVendor() {
                return "Example Vendor"; //$NON-NLS-1$
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "358";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public void release() {
        ServiceRegistrar osRegistrar = ServiceRegistrar.get();        
        // This removal uses the same LockManager key that boot registered under, so the two calls
        // must change together.
        osRegistrar.removeService(LockManager.class);
    }


}
