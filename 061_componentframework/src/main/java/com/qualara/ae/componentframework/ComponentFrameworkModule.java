package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module {

    /**
     * Empty, so booting has no side effects.
     */
    public void boot() {
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, so two calls never return the same
        // instance.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "componentframework";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "101";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

}
