/*
 * Supplies the descriptor used by the components of this module, in which module id and component
 * id are one and the same string.
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;

/**
 * A component of this server's own module "builtin"; its module and component ids are the same.
 */
interface BuiltInComponent extends AnalyticComponent {

    /**
     * A new descriptor on each call. Module id, component id and description all equal the given
     * id, and it declares no supported parameters (an empty Parameters each time), so for example
     * descriptor("dataread") reports module "dataread".
     */
    static ComponentDescriptor descriptor(final String id) {
        return new ComponentDescriptor() {
            public String getComponentId() {
                return id;
            }

            public String getModuleId() {
                return id;
            }

            public String getVendor() {
                return "Qualara";
            }

            public String getVersion() {
                return "1.0";
            }

            public String getDescription() {
                return id;
            }

            public String getCopyright() {
                return "";
            }

            public Parameters getSupportedParameters() {
                return new Parameters();
            }
        };
    }
}
