/*
 * Registers one DefaultSelector as the ExecutionShellSelector service in the ServiceRegistrar
 * singleton on boot and removes it by type on release. It also supplies a descriptor of constant
 * module metadata.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * {@link ReleasableModule} that registers the default execution shell selector
 * as a service on boot and removes it on release
 */
public class DefaultEnvSelectorModule implements ReleasableModule {

	/**
	 * Created once per module instance, so every boot registers this same selector object.
	 */
	private ExecutionShellSelector selector = new DefaultSelector();

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);

	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return only fixed strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "defaultenvselector";
			}

			@Override
			public String getVendor() {
				return "Acme Software";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Software 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// Removal passes only the interface type, not the instance registered in boot.
		ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

}
