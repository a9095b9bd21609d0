package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

/**
 * This is the {@link BinReadWriteInjector} module that registers, removes, and 
 * exposes the ReadWriteInjector service types within the {@link ServiceRegistrar}.
 */

public class BinReadWriteInjectorModule implements ReleasableModule {

    /**
     * {@inheritDoc}
     */
    public void boot() {
        ServiceListener listener = new ServiceListener() {
            // Each call builds a new BinReadWriteInjector, so repeated notifications register a
            // fresh instance each time.
            public void available() {
                
                // the AnalyticEngine is available to be consumed, so register the ReadWriteInjector
                
                ServiceRegistrar.get().registerService(
                        ReadWriteInjector.class,
                        new BinReadWriteInjector());
            }};
        // boot() registers nothing itself. The ReadWriteInjector is registered only from the
        // listener that ServiceRegistrar holds for AnalyticEngine, so the injector depends on that
        // engine service being offered.
        ServiceRegistrar.get().onService(AnalyticEngine.class, listener);
    }

    /**
     * {@inheritDoc}
     */
    public void release() {
        
        // the module is being released so remove the service
        
        ServiceRegistrar.get().removeService(ReadWriteInjector.class);
    }

    /**
     * {@inheritDoc}
     */
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created on every call. All its values are fixed literals.
        ModuleDescriptor desc = new ModuleDescriptor() {
            public String getModuleName() {
                return "binreadwriteinjector";
            }
            public String getVendor() {
                return "ExampleVendor";
            }
            public String getVersion() {
                return "2.0.0.1";
            }
            public String getBuild() {
                return "46";
            }
            public String getCopyright() {
                return "(c) Copyright ExampleVendor Corp. 2012";
            }
        };
        return desc;
    }
}
