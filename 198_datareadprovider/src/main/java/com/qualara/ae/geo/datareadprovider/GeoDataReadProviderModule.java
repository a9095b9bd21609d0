/*
 * Supplies a geospatial data read provider as a releasable module: it reports fixed module
 * metadata, names its data source type, and creates readers on request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule
        implements ReleasableModule {

    /**
     * Each call builds a new anonymous descriptor whose getters all return fixed literals.
     */
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "geodatareadprovider";
            }

            public String getVendor() {
                return "Acme Analytics";
            }

            public String getVersion() {
                return "2.0.0.1";
            }

            public String getBuild() {
                return "46";
            }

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
        // A new provider is constructed per call, so separate callers never receive the same
        // instance.
        return new GeoDataReadProvider();
    }

}
