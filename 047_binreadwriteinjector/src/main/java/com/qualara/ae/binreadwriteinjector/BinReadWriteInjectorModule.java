/*
 * Registers a BinReadWriteInjector as the ReadWriteInjector service, but only once an
 * AnalyticEngine service becomes available, and removes that registration when the module is
 * released. The descriptor reports fixed identity strings.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule {

    @Override
    public void boot() {
        // Registration is deferred through a listener, so boot itself registers nothing.
        ServiceRegistrar.get().onService(AnalyticEngine.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                // Each call of available() registers a new injector instance.
                ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());
            }
        });
    }

    @Override
    public void release() {
        // Removal is keyed by the same ReadWriteInjector type that boot registers under.
        ServiceRegistrar.get().removeService(ReadWriteInjector.class);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all constants.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "binreadwriteinjector";
            }

            @Override
            public String getVendor() {
                return "Acme Analytics";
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
                return "(c) Copyright Acme Analytics 2012";
            }
        };
    }

}
