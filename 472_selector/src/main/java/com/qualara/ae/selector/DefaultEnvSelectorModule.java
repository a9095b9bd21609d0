/*
 * Registers a single DefaultSelector as the ExecutionShellSelector service when the module boots,
 * and unregisters it by that interface type on release. boot should run before release. The module
 * describes itself through a descriptor made of fixed strings.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {
	/**
	 * Created once with the module, so a repeated boot registers the same selector instance.
	 */
	private ExecutionShellSelector selector = new DefaultSelector();

	public void boot() {
		ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);

	}

	public void release() {
		ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

	public ModuleDescriptor getModuleDescriptor() {

		// A new anonymous descriptor is built on each call.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "defaultenvselector";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "406";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};

	}

}
