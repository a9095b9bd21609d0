/*
 * Registers a geospatial data source with the module system. It supplies fixed module metadata,
 * reports its data source type as "geospatial", and hands out a new GeoDataReadProvider on each
 * request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule
{
    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on every call, but each getter returns a constant
        // string, so callers always see identical metadata.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "geodatareadprovider";
            }

            public String getVendor()
            {
                return "Example Vendor";
            }

            public String getVersion()
            {
                return "3.5.0.0";
            }

            public String getBuild()
            {
                return "406";
            }

            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2013";
            }
        };
    }

    @Override
    public String getDataSourceType()
    {
        // A fixed value, so changing it changes the type this module reports.
        return "geospatial";
    }

    @Override
    public DataReadProvider getDataReadProvider()
    {
        // There is no caching: each call creates a fresh provider, so callers never share one
        // provider instance through this method.
        return new GeoDataReadProvider();
    }
}
