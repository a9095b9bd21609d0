/*
 * Supplies a read module for the "geospatial" data source type, pairing a fixed identity
 * descriptor with a factory method that builds a GeoDataReadProvider on request.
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
		// Each call builds a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor()
		{
			public String getModuleName()
			{
				return "geodatareadprovider";
			}

			public String getVendor()
			{
				return "Acme Analytics";
			}

			public String getVersion()
			{
				return "3.5.0.0";
			}

			public String getBuild()
			{
				return "319";
			}

			public String getCopyright()
			{
				return "(c) Copyright Acme Analytics 2013";
			}
		};
	}

	@Override
	public String getDataSourceType()
	{
		return "geospatial";
	}

	@Override
	public DataReadProvider getDataReadProvider()
	{
		// A fresh provider is created per call, so two callers never receive the same instance
		// from this method.
		return new GeoDataReadProvider();
	}
}
