/*
 * Connects the HTTP layer to the module system: booting starts the session manager, and the
 * descriptor reports fixed identifying strings for this module.
 */
package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module
{

    public HttpModule()
    {
        
    }
    
    public void boot()
    {
        // Starts the session manager obtained through its static accessor; boot does nothing else.
        SessionManager.get().start();
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor, but every method returns a constant, so all
        // instances report identical values.
        return new ModuleDescriptor(){

            public String getModuleName()
            {
                return "http";
            }

            public String getVendor()
            {
                return "Acme";
            }

            public String getVersion()
            {
                return "2.0.0.0";
            }

            public String getBuild()
            {
                return "430";
            }

            public String getCopyright()
            {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
            
        };
    }
}
