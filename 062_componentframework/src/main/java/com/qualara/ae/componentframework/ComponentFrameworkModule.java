/*
 * Registers the component framework as a module whose boot step does nothing and whose descriptor
 * reports fixed identity strings.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module {
    
    /**
     * Empty body, so booting this module performs no setup.
     */
    public void boot() {
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but all five getters return constant
        // literals, so every instance reports the same values.
        return new ModuleDescriptor() {
            
            public String getModuleName() {
                return "componentframework";
            }
            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }
            
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }

        };
    }


}
