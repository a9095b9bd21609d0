/*
 * Describes a module that supplies geospatial data reading: it reports fixed identity details,
 * declares the "geospatial" data source type, and hands out reader instances through the inherited
 * provider-module contract.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule {

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor; every value it returns is a constant
        // string, so the descriptors are interchangeable.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "geodatareadprovider";
            }

            @Override
            public String getVendor() {
                return "Acme Analytics";
            }

            @Override
            public String getVersion() {
                return "3.0.0.1";
            }

            @Override
            public String getBuild() {
                return "302";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2013";
            }
        };
    }

    @Override
    public String getDataSourceType() {
        return "geospatial";
    }

    @Override
    public DataReadProvider getDataReadProvider() {
        // A fresh GeoDataReadProvider is created per call, so separate callers never share one
        // reader instance.
        return new GeoDataReadProvider();
    }

}
