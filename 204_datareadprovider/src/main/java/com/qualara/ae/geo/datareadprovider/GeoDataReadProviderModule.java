/*
 * Registers a geospatial data read provider as a releasable module by supplying descriptor
 * metadata, the data source type it serves and a reader factory.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule
{

	
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A new anonymous descriptor is built on every call, and all its values are fixed
		// literals.
		ModuleDescriptor descriptor = new ModuleDescriptor()
		{
			
			@Override
			public String getModuleName()
			{
				return "geodatareadprovider";
			}

			@Override
			public String getVendor()
			{
				return "Acme Analytics";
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
				return "(c) Copyright Acme Analytics 2013";
			}

		};

		return descriptor;
	}

	@Override
	public String getDataSourceType()
	{
		// Reports the data source type string that this module serves.
		return "geospatial";
	}

	@Override
	public DataReadProvider getDataReadProvider()
	{
		// Each call returns a separate provider instance, so callers never share one reader.
		return new GeoDataReadProvider();
	}

}
