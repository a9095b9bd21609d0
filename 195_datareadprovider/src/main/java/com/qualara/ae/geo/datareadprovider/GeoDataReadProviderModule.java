/*
 * Supplies a geospatial data reader as a releasable module, with fixed identifying metadata, a
 * constant data source type key, and a new reader for each request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

/**
 * It implements ReleasableModule interface, using AbstractDataReadProviderModule as
 * the base class.
 */
public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule {

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return constant strings, so
        // nothing is cached between calls.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "geodatareadprovider";
            }

            public String getVendor() {
                return "Acme";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "101";
            }

            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2013";
            }

        };
    }

    @Override
    public String getDataSourceType() {
        // Constant key naming the data source type this module handles.
        return "geospatial";
    }

    @Override
    public DataReadProvider getDataReadProvider() {
        // Each call creates a new provider, so callers never share one reader instance.
        return new GeoDataReadProvider();
    }

}
