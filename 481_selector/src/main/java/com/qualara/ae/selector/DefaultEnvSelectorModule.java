/*
 * Plugs a default execution shell selector into the shared service registry for the module's
 * lifetime. boot registers it under the ExecutionShellSelector interface, release removes the
 * registration under that same key, and the descriptor supplies fixed identifying metadata.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

public class DefaultEnvSelectorModule implements ReleasableModule {

    /**
     * Created once per module object, so repeated boot calls register the same selector instance.
     */
    private ExecutionShellSelector selector = new DefaultSelector();

    public void boot() {
        // Keyed by the interface class, so lookups by ExecutionShellSelector resolve to this
        // instance.
        ServiceRegistrar.get().registerService(ExecutionShellSelector.class,selector);
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, but every getter returns a constant.
        return new ModuleDescriptor() {
            
            @Override
            public String getModuleName() {
                return "defaultenvselector";
            }
            
            @Override
            public String getVendor() {
                return "Example Corp";
            }
            
            @Override
            public String getVersion() {
                return "3.5.0.0";
            }
            
            @Override
            public String getBuild() {
                return "3";
            }
            
            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }

    public void release() {
        // Removal goes by interface key rather than by instance, matching the key used in boot.
        ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
    }

}
