/*
 * Serves one layer from a local map server over a temp folder, boots the esrimetastore module, and
 * checks its coordinate system search, its transformation search and its geospatial database
 * builder. The test registers its own DatabaseMetaService, which keeps builders in a map; the
 * geospatial builder is read from that map. The finally block stops both servers and removes that
 * service again so that it does not outlive the test.
 */
package com.qualara.ae.esri.metastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.module.ServerMain;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
import com.qualara.stubs.mapservice.LocalMapServer;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EsriMetaStoreTest {

	@TempDir
	File data;

	/**
	 * Formats each hit as its wkid and name; a missing key shows as null.
	 */
	static List<String> names(List<Map<String, String>> found) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> m : found)
			names.add(m.get("wkid") + " " + m.get("name"));
		return names;
	}

	@Test
	void searchesCoordinateSystemsAndDescribesMapServices() throws Exception {
		// Layer 0 of the parcels service: a polygon layer in wkid 4326 with one OID field and no
		// features.
		new File(data, "parcels").mkdir();
		Files.writeString(new File(data, "parcels/0.json").toPath(), "{\"name\":\"Parcels\",\"geometryType\":\"esriGeometryPolygon\","
				+ "\"spatialReference\":{\"wkid\":4326},\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"}],\"features\":[]}");
		LocalMapServer mapService = new LocalMapServer(0, data).start();
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "esrimetastore");
		ServerMain server = ServerMain.start(settings);
		try {
			final Map<String, DatabaseMetaService.MetaBuilder> builders = new HashMap<String, DatabaseMetaService.MetaBuilder>();
			ServiceRegistrar.get().registerService(DatabaseMetaService.class, new DatabaseMetaService() {
				public void registerMetaBuilder(String id, MetaBuilder builder) {
					builders.put(id, builder);
				}

				public MetaBuilder unregisterMetaBuilder(String id) {
					return builders.remove(id);
				}

				public MetaBuilder getMetaBuilder(String id) {
					return builders.get(id);
				}
			});
			CoordinateSystemSearchService.CoordinateSearcher cs = ServiceRegistrar.get().getService(CoordinateSystemSearchService.class)
					.getSearcher("coordinateSearch");
			// A word search matches names, here both UTM zone 32N systems, while a number matches
			// the wkid.
			assertEquals(List.of("25832 ETRS_1989_UTM_Zone_32N", "32632 WGS_1984_UTM_Zone_32N"), names(cs.search("utm zone 32")));
			assertEquals(List.of("4326 GCS_WGS_1984"), names(cs.search("4326")));
			// From 4326 to 4269 exactly one transformation is found.
			assertEquals(List.of("1188 NAD_1983_To_WGS_1984_1"), names(ServiceRegistrar.get().getService(TransMethodSearchService.class)
					.getSearcher("transformSearch").search(4326, 4269)));

			DatabaseMetaService.MetaBuilder geo = builders.get("geospatial");
			// An empty settings map does not count as configured.
			assertFalse(geo.isConfigured(new HashMap<String, String>()));
			DatabaseMetaService.Database db = geo.build(Map.of("url", mapService.getServiceUrl("parcels")), null).iterator().next();
			// The database takes its name from the service and its wkid from the layer's spatial
			// reference.
			assertEquals("parcels 4326", db.getProperties().get("name") + " " + db.getProperties().get("wkid"));
			// A TreeMap sorts the table properties so that their string form is stable.
			assertEquals("{id=0, table=Parcels, type=layer}", new java.util.TreeMap<String, String>(db.getTables().iterator().next().getProperties()).toString());
			// No roads service exists under the data folder, so building from its URL fails with a
			// localized exception.
			LocException e = assertThrows(LocException.class, () -> geo.build(Map.of("url", mapService.getServiceUrl("roads")), null));
			assertEquals("AEQAE2621E", e.getLocMsg().getCode());
		} finally {
			server.stop();
			mapService.stop();
			ServiceRegistrar.get().removeService(DatabaseMetaService.class);
		}
	}
}
