/*
 * At boot, two search services go into the shared registrar, and listeners wait for three services
 * to appear before adding a "geospatial" meta builder and two named searchers to them. The
 * listeners fetch each service from the registrar when they run, not when they are attached.
 * release removes the same three plug-ins by name, so the keys used in boot and release must stay
 * identical. Services that cannot be found at release are skipped.
 */
package com.qualara.ae.esri.metastore;

import com.qualara.ae.esri.metastore.searcher.CoordinateSearcherImpl;
import com.qualara.ae.esri.metastore.searcher.TransMethodSearcherImpl;
import com.qualara.ae.esri.metastore.service.impl.CoordinateSystemSearchServiceImpl;
import com.qualara.ae.esri.metastore.service.impl.TransMethodSearchServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
import com.qualara.utilities.services.ServiceRegistrar;

public class EsriMetaStoreModule implements ReleasableModule{
	
	/**
	 * One static instance is shared, so every call to getModuleDescriptor returns the same object.
	 */
	private static final ModuleDescriptor DESCRIPTOR = new ModuleDescriptor() {

		@Override
		public String getModuleName() {
			return "esrimetastore";
		}

		@Override
		public String getVendor() {
			return "ibm";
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
			return "(c) Copyright IBM Corp. 2013";
		}		
	};

	/**
	 * The searchers are attached to whatever instance the registrar returns when each listener
	 * runs, which need not be the implementation created just above.
	 */
	@Override
	public void boot() {
		//Coordinate System Search Service
		ServiceRegistrar.get().registerService(CoordinateSystemSearchService.class,
											new CoordinateSystemSearchServiceImpl());
		// TranMethod Search Service
		ServiceRegistrar.get().registerService(TransMethodSearchService.class,new TransMethodSearchServiceImpl());
		//Register the geospatial meta builder once the database meta service is available
		ServiceRegistrar.get().onService(
				DatabaseMetaService.class,
				new ServiceRegistrar.ServiceListener() {
					@Override
					public void available() {
						// The lookup happens inside the callback because the database meta service
						// may not exist yet when boot runs.
						DatabaseMetaService db = (DatabaseMetaService) ServiceRegistrar.get()
								.getService(DatabaseMetaService.class);
						MapServiceMetaData data = new MapServiceMetaData();
						// This key must match the one removed in release, or the builder stays
						// registered after the module is released.
						db.registerMetaBuilder("geospatial", data);
					}
				});
		// Coordinate Searcher
		ServiceRegistrar.get().onService(
				CoordinateSystemSearchService.class,
				new ServiceRegistrar.ServiceListener() {
					@Override
					public void available() {
						CoordinateSystemSearchService csSearchService = (CoordinateSystemSearchService) ServiceRegistrar.get()
								.getService(CoordinateSystemSearchService.class);
						// The name "coordinateSearch" is unregistered under the same string in
						// release.
						csSearchService.registerSearcher("coordinateSearch",new CoordinateSearcherImpl());
					}
			});
		// TransformMethod Searcher
		ServiceRegistrar.get().onService(
		        TransMethodSearchService.class,
				new ServiceRegistrar.ServiceListener() {
					
					@Override
					public void available() {
						TransMethodSearchService transMethodService = (TransMethodSearchService) ServiceRegistrar.get().getService(TransMethodSearchService.class);
						// The name "transformSearch" is unregistered under the same string in
						// release.
						transMethodService.registerSearcher("transformSearch",new TransMethodSearcherImpl());
					}
				});
		
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return DESCRIPTOR;
	}
		@Override
		public void release() {
			// getServiceOrNull lets release run even if a service was never registered or is
			// already gone. Each of the three removals is checked on its own, so one missing
			// service does not skip the others.
			DatabaseMetaService dbService = (DatabaseMetaService) ServiceRegistrar.get().getServiceOrNull(DatabaseMetaService.class);
			if (dbService != null) {
				dbService.unregisterMetaBuilder("geospatial");
			}
			// coordinate system searcher
			CoordinateSystemSearchService csSearchService = (CoordinateSystemSearchService) ServiceRegistrar.get().getServiceOrNull(CoordinateSystemSearchService.class);
			if (csSearchService != null) {
				csSearchService.unregisterSearcher("coordinateSearch");
			}
			
			// transformmethod searcher
			TransMethodSearchService transMethodService = (TransMethodSearchService) ServiceRegistrar.get().getServiceOrNull(TransMethodSearchService.class);
			if (transMethodService != null) {
				transMethodService.unregisterSearcher("transformSearch");
			}
		}
}
