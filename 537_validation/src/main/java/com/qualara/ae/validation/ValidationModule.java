/*
 * Puts validation support in place while the module is up: boot registers a new
 * ValidatorProviderImpl in the shared ServiceRegistrar under the ValidatorProvider interface, and
 * release removes that entry again, so boot has to run before the provider can be looked up.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module for bringing up/shutting down validation support.
 *
 */
public class ValidationModule implements ReleasableModule {

    @Override
    public void boot() {
        ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
        // The key is the interface class, which lets callers find this instance by
        // ValidatorProvider.class.
        serviceRegistrar.registerService(ValidatorProvider.class, new ValidatorProviderImpl());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return fixed strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "validation";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "2.1.0.1";
            }

            public String getBuild() {
                return "151";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
        // Removes the entry by the same interface key that boot used to register it.
        serviceRegistrar.removeService(ValidatorProvider.class);
    }
}
