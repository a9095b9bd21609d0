package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule {

	/**
	 * Creates a new BinReadWriteInjectorModule object.
	 */
	public BinReadWriteInjectorModule() {}

	/**
	 * Boots the module by registering the read/write injector once the analytic engine is available.
	 */
	public void boot() {
		// register BinReadWriteInjector
		// it relies on AnalyticEngine, so register one on ready
		ServiceRegistrar.get()
			.onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {
				// Runs only once an AnalyticEngine service is available, so the injector is never
				// registered before the engine it relies on.
				public void available() {
					ServiceRegistrar.get().registerService(ReadWriteInjector.class,
															new BinReadWriteInjector());
				}
			});
	}

	/**
	 * Releases the module by removing the registered read/write injector.
	 */
	public void release() {
		// Removal is keyed by the ReadWriteInjector type, not by the instance created in boot.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	/**
	 * @return ModuleDescriptor describing this module
	 */
	public ModuleDescriptor getModuleDescriptor() {

		// Each call builds a new descriptor holding fixed strings.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "binreadwriteinjector";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "2.1.0.1";
			}

			public String getBuild() {
				return "151";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

}
