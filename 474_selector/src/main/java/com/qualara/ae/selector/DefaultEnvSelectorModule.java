package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This is an IOC component that can be started ({@link #boot()}) and
 * released ({@link #release()}).
 */
public class DefaultEnvSelectorModule implements ReleasableModule {

	
	/**
	 * Created once with the module, so every call to boot() registers this same selector instance.
	 */
	private ExecutionShellSelector selector = new DefaultSelector();

	/**
	 * Registers the default selector as the {@link ExecutionShellSelector} service.
	 */
	public void boot() {
		ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
	}

	public ModuleDescriptor getModuleDescriptor() {

		// Each call returns a new descriptor object whose values are all fixed literals.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "defaultenvselector";
			}
			public String getVendor() {
				return "ExampleVendor";
			}
			public String getVersion() {
				return "3.0.0.1";
			}
			public String getBuild() {
				return "302";
			}
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}
		};
	}


	/**
	 * Removes the {@link ExecutionShellSelector} service registered by {@link #boot()}.
	 */
	public void release()  {
		// Only the service type is passed here, not the selector instance registered by boot().
		ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

}
