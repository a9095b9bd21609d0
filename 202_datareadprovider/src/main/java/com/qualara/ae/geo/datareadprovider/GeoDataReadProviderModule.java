/*
 * Registers the geospatial reader as a module by building on the abstract data-read-provider
 * module. It reports fixed descriptor metadata, gives "geospatial" as its data source type, and
 * creates a reader provider on request.
 */
package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

/**
 * The entry point to a module that supplies the geospatial
 * <code>DataReadProvider</code>.
 */
public class GeoDataReadProviderModule extends AbstractDataReadProviderModule
		implements ReleasableModule {

	/**
	 * Return a <code>ModuleDescriptor</code> object that contains information
	 * about this module.
	 */
	public ModuleDescriptor getModuleDescriptor() {

		// The descriptor is an anonymous class whose getters return constant strings, so every
		// call yields identical metadata.
		ModuleDescriptor descriptor = new ModuleDescriptor() {

			public String getModuleName() {
				return "geodatareadprovider";
			}

			public String getVendor() {
				return "Examplesoft";
			}

			public String getVersion() {
				return "3.1.0.0";
			}

			public String getBuild() {
				return "130";
			}

			public String getCopyright() {
				String copyright = "(c) Copyright Examplesoft Ltd. 2013";
				return copyright;
			}
		};

		return descriptor;
	}

	@Override
	public String getDataSourceType() {
		return "geospatial";
	}

	@Override
	public DataReadProvider getDataReadProvider() {
		// A new GeoDataReadProvider is built on each call; nothing is cached or shared between
		// callers.
		DataReadProvider reader = new GeoDataReadProvider();

		return reader;
	}
}
