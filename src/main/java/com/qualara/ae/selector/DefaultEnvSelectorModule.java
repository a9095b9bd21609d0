/*
 * Publishes one default ExecutionShellSelector through the shared service registrar when the
 * module boots and withdraws it on release, so other code can look the selector up by its
 * interface type; it also reports fixed descriptor metadata for the module.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {
    /**
     * Created once per module instance, so every boot call registers this same object.
     */
    private ExecutionShellSelector selector = new DefaultSelector();

    @Override
    public void boot() {
        // Registered under the interface class, the same key release later uses for removal.
        ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a fresh anonymous descriptor whose values are all constants.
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
                return "3.1.0.0";
            }

            @Override
            public String getBuild() {
                return "130";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Only the interface key is passed, not the selector instance.
        ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
    }

}
