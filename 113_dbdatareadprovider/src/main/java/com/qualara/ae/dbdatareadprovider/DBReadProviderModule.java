/*
 * Registers a database-backed read provider with the data read provider service under the key
 * "sql", and removes it again on release. boot does not register directly: it hands the registrar
 * a listener, and registration happens only when that listener's available() callback runs.
 * release looks the service up optionally and unregisters the same key only if the service is
 * present. getModuleDescriptor returns fixed identification strings.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * ReleasableModule to register a DatabaseDataReadProvider with a DataReadProviderService
 */
public class DBReadProviderModule implements ReleasableModule
{
    @Override
    public void boot()
    {
        // Registration waits for the listener because the service may not exist yet at boot; the
        // "sql" key used here must match the one release removes.
        ServiceRegistrar.get().onService( DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available()
            {
                ((DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class))
                                           .registerProvider(new DatabaseDataReadProvider(), "sql");
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // A new anonymous descriptor is built on each call, and every value it returns is a
        // constant.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "dbreadprovider";
            }

            @Override
            public String getVendor()
            {
                return "IBM";
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }

            @Override
            public String getBuild()
            {
                return "29";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }};

    }

    @Override
    public void release()
    {
        // The optional lookup lets release proceed when the service is absent, with the null check
        // below covering that case.
        DataReadProviderService rpS = (DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
        if(rpS!=null) {
            rpS.removeProvider("sql");
        }
    }
}
