package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, and each of its getters returns a
		// constant.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "geodatareadprovider";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2013";
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.ae.geo.datareadprovider.AbstractDataReadProviderModule#getDataSourceType()
	 */
	@Override
	public String getDataSourceType()
	{
		return "geospatial";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.geo.datareadprovider.AbstractDataReadProviderModule#getDataReadProvider()
	 */
	@Override
	public DataReadProvider getDataReadProvider()
	{
		// Each call creates a separate provider, and this module keeps no reference to it.
		return new GeoDataReadProvider();
	}

}
