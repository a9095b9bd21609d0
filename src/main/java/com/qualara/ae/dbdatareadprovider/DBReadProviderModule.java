/*
 * Makes a database read provider available under the key "sql" to the data read provider service,
 * and withdraws it again on release. Boot registers a listener, and the listener's callback adds
 * the provider. Release removes the same key if the service can be found.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class DBReadProviderModule implements ReleasableModule {

    public void boot() {
        // Registration happens in the listener callback rather than by fetching the service here,
        // so boot does not need the service to exist yet.
        ServiceRegistrar.get().onService(DataReadProviderService.class, 
                new ServiceRegistrar.ServiceListener() {
                    @Override
                    public void available() {
                        DataReadProviderService providerService = (DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class);
                        // The key "sql" must match the one removed in release.
                        providerService.registerProvider(new DatabaseDataReadProvider(),"sql");
                    }
                });
    }

    public ModuleDescriptor getModuleDescriptor() {
            // Each call builds a new anonymous descriptor whose values are all fixed strings.
            return new ModuleDescriptor() {

                public String getModuleName() {
                    return "dbreadprovider";
                }

                public String getVendor() {
                    return "ExampleSoft";
                }

                public String getVersion() {
                    return "2.0.0.1";
                }

                public String getBuild() {
                    return "46";
                }

                public String getCopyright() {
                    return "(c) Copyright ExampleSoft 2012";
                }
            };
        }

    @Override
    public void release()
    {
        // Unlike boot, this uses the lookup variant whose result is null-checked, and removal is
        // skipped when no service is present.
        DataReadProviderService providerService = (DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
        if (providerService != null)
        {
            providerService.removeProvider("sql");
        }
    }

}
