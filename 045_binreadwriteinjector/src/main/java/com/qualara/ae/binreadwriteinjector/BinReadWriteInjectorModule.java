/*
 * Adds a binary read/write injector to the module system: boot waits for the AnalyticEngine
 * service before registering the injector as the ReadWriteInjector service, release removes that
 * registration, and the descriptor reports fixed identity strings.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule{

	public void boot() {
		// Register the injector once the analytic engine service becomes available
		ServiceRegistrar.get().onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				 // The injector is built inside the callback, so none exists before the engine
				 // service does.
				 ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());
			}
		});
	}

	public void release() {
		// Undoes the registration made in boot's listener, using the same ReadWriteInjector type
		// as the key.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose methods all return constant strings.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "binreadwriteinjector";
			}
			
			public String getVendor() {
				return "Example Corp";
			}
			
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "406";
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}
		};
	}

}
