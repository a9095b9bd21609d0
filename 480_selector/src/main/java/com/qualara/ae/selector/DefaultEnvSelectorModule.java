/*
 * Plugs a default execution shell selector into the module lifecycle: boot publishes one shared
 * DefaultSelector instance in the service registrar under the ExecutionShellSelector key, release
 * removes the entry under that key, and the descriptor reports fixed identification strings.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * <code>DefaultEnvSelectorModule</code> Defines the Default Environment Selector Module
 *
 */
public class DefaultEnvSelectorModule implements ReleasableModule {

    /**
     * Created once per module instance, so repeated boot calls register the same selector object.
     */
    private ExecutionShellSelector selector = new DefaultSelector();

    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on every call; each value it returns is a constant.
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
                return "2.0.0.1";
            }

            @Override
            public String getBuild() {
                return "46";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Removal is keyed by the interface type alone, not by the selector instance this module
        // registered.
        ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
    }
}
