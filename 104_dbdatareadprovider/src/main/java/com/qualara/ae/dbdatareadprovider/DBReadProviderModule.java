/*
 * Plugs a SQL-backed data read provider into the data read provider service as a releasable
 * module. Boot defers registration under the key "sql" until that service is available, and
 * release removes the same key if the service is still present.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class DBReadProviderModule implements ReleasableModule {

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.SpssModule#boot() Registers the DatabaseDataReadProvider with
     * the DataReadProviderService under the name "sql" once that service is available.
     */
    public void boot() {
        // Registering inside a listener, not directly, lets boot succeed even when the service
        // comes up after this module.
        ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
            public void available() {
                DataReadProviderService drps = (DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class);
                drps.registerProvider(new DatabaseDataReadProvider(), "sql");
            }
        });
    }

    public ModuleDescriptor getModuleDescriptor() {
	    // Returns a fresh anonymous descriptor on each call, holding only fixed identifying
	    // strings.
	    return new ModuleDescriptor() {
	        public String getModuleName() { return "dbreadprovider";}
	        public String getVendor() { return "IBM"; }
	        public String getVersion() { return "3.6.0.0"; }
	        public String getBuild() { return "39"; }
	        public String getCopyright() { return "(c) Copyright IBM Corp. 2012"; }
	    };
	}

    public void release() {
        // The null-returning lookup covers a service that is already gone at release; then nothing
        // is removed.
        DataReadProviderService service = (DataReadProviderService) ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
        if(service != null) {
            // This key must match the "sql" used at registration, or the provider stays
            // registered.
            service.removeProvider("sql");
        }
    }

}
