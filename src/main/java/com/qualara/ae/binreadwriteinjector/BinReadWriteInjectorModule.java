/*
 * Makes a binary ReadWriteInjector available as a service once the AnalyticEngine service exists,
 * and withdraws it on release. boot only installs a listener, so registration happens later,
 * whenever the engine is announced.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the binary ReadWriteInjector once the AnalyticEngine is available.
 */
public class BinReadWriteInjectorModule implements ReleasableModule {

	@Override
	public void boot() {
		// The injector is registered from this callback rather than directly, so it never appears
		// before the engine service does.
		ServiceRegistrar.get().onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener(){

			@Override
			public void available() {
				ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());
			}
			
		});
	}
			
	@Override
	public void release() {
		// Removal is keyed by the interface class, not by the instance created in boot.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all fixed strings.
		return new ModuleDescriptor() {
			public String getModuleName() { 
				return "binreadwriteinjector";
			}
			public String getVendor() { return "Acme Analytics"; }
			public String getVersion() { return "3.5.0.0"; }
			public String getBuild() { return "3"; }
			
			public String getCopyright() { return "(c) Copyright Acme Analytics Corp. 2012"; }
		};
	}
}
