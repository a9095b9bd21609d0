/*
 * Registers a module that does nothing when booted and describes itself through an anonymous
 * descriptor whose getters return only constant strings; each call to getModuleDescriptor builds a
 * new descriptor object.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module {

    /**
     * Empty body, so booting starts nothing and changes no state.
     */
    @Override
    public void boot() {
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "componentframework"; //$NON-NLS-1$
            }
            
            @Override
            public String getVendor() {
                return "Example Vendor"; //$NON-NLS-1$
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
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }
}
