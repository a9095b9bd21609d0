/*
 * Registers a binary read/write injector with the service registry once an AnalyticEngine service
 * is reported available, and removes it on release. The anonymous descriptor returns fixed
 * identity strings for the module.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule {

	public void boot() {
		ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
		// Registration waits for this listener, so the injector is registered when AnalyticEngine
		// becomes available rather than during boot itself.
		serviceRegistrar.onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {
			@Override public void available() {
				ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());
			}
		});
	}

	public void release() {
		// Removal uses the ReadWriteInjector interface as its key, the same key used at
		// registration.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return constant strings.
		return new ModuleDescriptor() {
			@Override public String getModuleName() { return "binreadwriteinjector"; }
			@Override public String getVendor() { return "Example Vendor"; }
			@Override public String getVersion() { return "3.5.0.0"; }
			@Override public String getBuild() { return "319"; }
			@Override public String getCopyright() { return "(c) Copyright Example Vendor 2012"; }
		};
	}
}
