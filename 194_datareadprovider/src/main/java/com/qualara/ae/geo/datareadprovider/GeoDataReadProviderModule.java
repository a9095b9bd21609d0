/*
 * Plugs a geospatial reader into the module framework: it describes itself through fixed
 * descriptor strings, reports its data-source type, and builds readers on request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule{


	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor(){

			@Override
			public String getModuleName() {
				return "geodatareadprovider";
			}

			@Override
			public String getVendor() {
				return "Sample Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2013";
			}
			
		};
	}

	@Override
	public String getDataSourceType() {
		// The type string this module reports for its data source.
		return "geospatial";
	}

	@Override
	public DataReadProvider getDataReadProvider() {
		// Every call creates a new reader, so callers never receive the same instance from here.
		return new GeoDataReadProvider();
	}

}
