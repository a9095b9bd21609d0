/*
 * Makes a single DefaultSelector available as the ExecutionShellSelector service: boot registers
 * it with the shared ServiceRegistrar, release removes that service type again, and
 * getModuleDescriptor reports fixed identifying strings.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {
	
	/**
	 * Created once per module instance, so every boot call registers the same selector object.
	 */
	private ExecutionShellSelector selector =
		new DefaultSelector();
	
	public void boot() {
		ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call, and every value it returns is a
		// constant.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "defaultenvselector";
			}

			public String getVendor() {
				return "ExampleVendor";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "39";
			}

			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}
		};
	}

	public void release() {
		ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

}
