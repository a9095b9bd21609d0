/*
 * Declares a module whose boot step does nothing and whose identity comes from constant metadata,
 * returned through an anonymous descriptor.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module {

    /**
     * Empty, so booting has no side effects.
     */
    public void boot() {}

    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // Each call builds a new descriptor, but every getter returns a constant, so the instances
        // are interchangeable.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "componentframework";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                // Version and build are fixed string literals in the code.
                return "3.6.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return "358"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012"; //$NON-NLS-1$
            }
        };
    }
}
