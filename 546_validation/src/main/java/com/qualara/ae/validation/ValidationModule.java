/*
 * Hooks validation into the module lifecycle: boot publishes a validator provider in the shared
 * service registrar under the ValidatorProvider interface, and release removes it by that same
 * key. The descriptor only reports fixed identity strings.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule {

    @Override
    public void boot() {
        // Each boot creates a new provider instance, and lookups by ValidatorProvider.class reach
        // it until release.
        ServiceRegistrar.get().registerService(ValidatorProvider.class, new ValidatorProviderImpl());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor that returns constant values.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "validation";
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
                return "39";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Removal is keyed by the interface alone, matching the key boot registers under.
        ServiceRegistrar.get().removeService(ValidatorProvider.class);
    }
}
