/*
 * Publishes one DefaultSelector as the ExecutionShellSelector service in the shared
 * ServiceRegistrar when booted, and withdraws it by type when released, so boot is expected before
 * release.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the default {@link com.qualara.ae.orchestrator.engine.ExecutionShellSelector}.
 *
 */
public class DefaultEnvSelectorModule implements ReleasableModule {
    /**
     * Created once per module instance, so every boot registers this same selector object.
     */
    private ExecutionShellSelector selector = new DefaultSelector();

    public void boot() {
        ServiceRegistrar.get().registerService(ExecutionShellSelector.class, this.selector);
    }

	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on each call, returning only fixed string values.
		return new ModuleDescriptor(){

			public String getModuleName() {
				return "defaultenvselector";
			}

			public String getVendor() {
				return "Northwind";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "319";
			}

			public String getCopyright() {
				return "(c) Copyright Northwind 2011, 2012";
			}

		};

	}

	public void release() {
        // Passes only the service type, not the selector registered in boot.
        ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
	}

}
