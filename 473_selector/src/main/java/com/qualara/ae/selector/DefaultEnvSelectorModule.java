/*
 * Makes one DefaultSelector available as the ExecutionShellSelector service while the module is
 * active: boot registers it with the process-wide ServiceRegistrar under that interface, and
 * release removes the entry under the same key.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {

	/**
	 * Created once per module instance, so booting again after release registers the same selector
	 * object.
	 */
	private ExecutionShellSelector selector = new DefaultSelector();
	
	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "defaultenvselector";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
			
		};
	}

	@Override
	public void release() {
		// Removal is keyed by the interface, matching the key used in boot.
		ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

}
