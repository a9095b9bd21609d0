/*
 * Hooks a binary read/write injector into the module lifecycle. boot defers registration until the
 * analytic engine service is reported available, release withdraws the injector by its interface
 * type, and the descriptor supplies fixed identity strings.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule{
	
	public BinReadWriteInjectorModule() {
	}
	
	public void boot() {
        // Register the injector once the analytic engine service becomes available
        ServiceRegistrar.get().onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {

			public void available() {
			    // A fresh injector is built inside the callback, so nothing is registered before
			    // the engine exists, and each availability notification constructs and registers
			    // another instance.
			    ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());					
			}
        });
	}
	
	public void release()
    {
        // Removal is keyed by the ReadWriteInjector interface rather than the instance.
        ServiceRegistrar.get().removeService(ReadWriteInjector.class);
    }	
				
	public ModuleDescriptor getModuleDescriptor()
    {
        // Each call returns a new anonymous descriptor whose values are all constants.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "binreadwriteinjector"; 
            }
            public String getVendor()
            {
                return "IBM"; 
            }
            
            
            public String getVersion()
            {
                return "3.1.0.0";
            }
            public String getBuild()
            {
                return "130";
            }
            
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
	
}
