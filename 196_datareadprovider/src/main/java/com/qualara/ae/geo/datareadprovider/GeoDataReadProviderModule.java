/*
 * Plugs a geospatial data read provider into the module framework as a releasable module. It
 * describes itself through an anonymous descriptor of fixed strings, reports the "geospatial" data
 * source type, and creates a new reader on every request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule  extends AbstractDataReadProviderModule implements ReleasableModule {

	public GeoDataReadProviderModule() {
		super();
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every value in it is a constant.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "geodatareadprovider";			
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				/*  this is a standard major.minor.patch.fix version number */
				return "2.1.0.1";
			}

			public String getBuild() {
				/* this is the build number of a specific release of the above version */
				return "151";			
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2013";			
			}
		};
	}

	@Override
	public String getDataSourceType() {
		return "geospatial";
	}

	@Override
	public DataReadProvider getDataReadProvider() {
		// Nothing is cached, so each caller gets its own reader instance.
		return new GeoDataReadProvider();
	};

}
