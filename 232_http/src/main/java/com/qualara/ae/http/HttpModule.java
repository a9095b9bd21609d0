/*
 * Implements a module whose boot step starts the session manager and whose descriptor reports
 * fixed identifying strings.
 */
package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module {

    @Override
    public void boot() {
        // Starting the session manager is all boot does; anything thrown by start propagates to
        // the caller.
        SessionManager.get().start();
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, and each one returns the same constant
        // strings.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "http";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

}
