package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

/**
 * Module entry for "http"; boot only starts the session manager, and all identity data comes from
 * the descriptor below.
 */
public class HttpModule implements Module {

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.Module#boot()
     */
    public void boot() {

        // ensure that SessionManager is instantiated
        SessionManager.get().start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.Module#getModuleDescriptor()
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor, so compare descriptors by their values, not by
        // reference.
        return new ModuleDescriptor() {

            // Keep these compile-time constants: before Java 16, anonymous classes may declare
            // static fields only of that kind.
            private static final String MODULE = "http"; //$NON-NLS-1$
            private static final String VENDOR = "Example Vendor"; //$NON-NLS-1$
            private static final String BUILD = "101"; //$NON-NLS-1$
            private static final String COPYRIGHT = "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$

            @Override
            public String getModuleName() {
                return MODULE;
            }

            @Override
            public String getVendor() {
                return VENDOR;
            }

            @Override
            public String getVersion() {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return BUILD;
            }

            @Override
            public String getCopyright() {
                return COPYRIGHT;
            }
        };
    }
}
