/*
 * Publishes a validator provider through the process-wide service registrar when the module boots
 * and withdraws it on release, so release is meant to follow boot. It also reports fixed module
 * metadata through an anonymous descriptor.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Bootstrapping of validation module
 */
public class ValidationModule implements ReleasableModule {
    
    @Override
    public void boot() {
        // Each boot registers a fresh provider instance under the interface type, which is the key
        // callers use to look it up.
        ServiceRegistrar.get().registerService(ValidatorProvider.class,
                                               new ValidatorProviderImpl());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor object is built on every call, but it always returns the same constant
        // values.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "validation";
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
        // Removal uses the same interface key as boot, so this undoes that registration.
        ServiceRegistrar.get().removeService(ValidatorProvider.class);
    }
}
