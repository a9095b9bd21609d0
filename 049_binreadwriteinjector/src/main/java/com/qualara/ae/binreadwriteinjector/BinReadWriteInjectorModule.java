/*
 * Registers a BinReadWriteInjector as the ReadWriteInjector service once the AnalyticEngine
 * service becomes available, and removes that registration when the module is released.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Read Write Injector Module
 *
 */
public class BinReadWriteInjectorModule implements ReleasableModule {

	@Override
	public void boot() {
		ServiceRegistrar.get().onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				// Creating the injector here rather than in boot means it is only built after an
				// AnalyticEngine service has been announced.
				ReadWriteInjector readWriteInjector = new BinReadWriteInjector();
				ServiceRegistrar.get().registerService(ReadWriteInjector.class, readWriteInjector);
			}
			
		});
	}

	@Override
	public void release() {
		// Removal goes by interface type, because the injector instance made in boot is not kept
		// in a field.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose values are fixed constants.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "binreadwriteinjector";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
			
		};
	}

}
