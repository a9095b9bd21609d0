/*
 * Connects a database-backed read provider to the read-provider service under the key "sql", and
 * removes it again on release. The service need not exist when boot runs: boot registers a
 * listener, and the provider is added once the registrar reports the service available. release
 * looks the service up without waiting.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module to register the {@link DatabaseDataReadProvider} with the
 * {@link DataReadProviderService}.
 */
public class DBReadProviderModule implements ReleasableModule  { 
    
    /* (non-Javadoc)
     * @see com.qualara.ae.module.Module#boot()
     */
    public void boot() {
        // register a Listener to the DataReadProviderService
        ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
            // This runs as a callback, so the lookup below happens only after the service has been
            // announced.
            public void available() {
                DataReadProviderService drp = ServiceRegistrar.get().getService(DataReadProviderService.class);
                // register the DatabaseDataReadProvider when available
                drp.registerProvider(new DatabaseDataReadProvider(), "sql");
            }
        });
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.module.Module#getModuleDescriptor()
     */
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are fixed constants.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "dbreadprovider";
            }
            public String getVendor() {
                return "IBM";
            }
            public String getVersion() {
                return "3.5.0.0";
            }
            public String getBuild() {
                return "406";
            }
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
    
    /* (non-Javadoc)
     * @see com.qualara.ae.module.ReleasableModule#release()
     */
    public void release() {
        // When releasing, remove the DatabaseDataReadProvider from the service
        DataReadProviderService drp = ServiceRegistrar.get().getServiceOrNull( DataReadProviderService.class);
        // A null result means the service is absent, so nothing is removed.
        if (drp != null) {
            // This must match the key used in boot, or the provider stays registered.
            drp.removeProvider("sql");
        }
    }
    
}
