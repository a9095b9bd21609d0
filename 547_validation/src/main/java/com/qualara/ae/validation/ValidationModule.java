/*
 * Makes a validator provider available through the shared service registrar while the module is
 * active, registering it in boot and removing it in release. Both calls use the ValidatorProvider
 * interface as the key.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class ValidationModule implements ReleasableModule {
    public void boot() {
        // Each boot creates a new provider instance.
        ServiceRegistrar.get().registerService(ValidatorProvider.class,
                                               new ValidatorProviderImpl());
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return fixed strings.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "validation";
            }

            public String getVendor() {
                return "Acme Analytics";
            }

            public String getVersion() {
                return "3.0.0.1";
            }

            public String getBuild() {
                return "302";
            }

            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2011, 2012";
            }
        };
    }

    public void release() {
        // Removal goes by the interface key rather than by instance, so it removes whatever is
        // registered under that key.
        ServiceRegistrar.get().removeService(ValidatorProvider.class);
    }
}
