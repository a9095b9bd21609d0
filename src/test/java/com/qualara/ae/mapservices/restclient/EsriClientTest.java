/*
 * Exercises the Esri map-services REST client against a LocalMapServer that serves a temporary
 * folder. The test writes one layer file of ten polygon features and starts the server with the
 * esrimapservicesclient module pointed at the "parcels" service. It then reads server metadata,
 * layer fields and paged features through the QueryBundleApi. Pages follow object ids in groups of
 * the requested size. An unknown layer, and a page requested after the layer file is deleted, must
 * both raise EsriClientRequestException.
 */
package com.qualara.ae.mapservices.restclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.esri.LayerData;
import com.qualara.ae.esri.data.Feature;
import com.qualara.ae.esri.data.Field;
import com.qualara.ae.esri.data.Geometry;
import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.QueryBundleApi;
import com.qualara.ae.mapservices.restclient.exception.EsriClientRequestException;
import com.qualara.ae.module.ServerMain;
import com.qualara.stubs.mapservice.LocalMapServer;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EsriClientTest {

	@TempDir
	File data;

	@Test
	void listsFieldsAndPagesThroughFeaturesByObjectId() throws Exception {
		new File(data, "parcels").mkdir();
		StringBuilder features = new StringBuilder();
		// Object ids run from 1000 to 1009. Each feature's polygon has two rings of four points,
		// with the first point repeated as the last.
		for (int id = 1000; id < 1010; id++) {
			// The check id > 1000 puts a comma before every feature except the first.
			features.append(id > 1000 ? "," : "").append("{\"attributes\":{\"OBJECTID\":").append(id).append(",\"NAME\":\"p").append(id)
					.append("\"},\"geometry\":{\"rings\":[[[0,0],[0,1],[1,1],[0,0]],[[5,5],[5,6],[6,6],[5,5]]],\"spatialReference\":{\"wkid\":4326}}}");
		}
		// The layer file lists the OBJECTID and NAME fields in that order, which is the order the
		// field names are expected in below.
		Files.writeString(new File(data, "parcels/0.json").toPath(), "{\"name\":\"Parcels\",\"geometryType\":\"esriGeometryPolygon\","
				+ "\"spatialReference\":{\"wkid\":4326},\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},"
				+ "{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\",\"length\":20}],\"features\":[" + features + "]}");
		LocalMapServer mapService = new LocalMapServer(0, data).start();
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "esrimapservicesclient");
		settings.setProperty("esri.mapservice.url", mapService.getServiceUrl("parcels"));
		ServerMain server = ServerMain.start(settings);
		try {
			// The API context is built from Locale.US and empty properties.
			QueryBundleApi api = ServiceRegistrar.get().getService(EsriClientApiProvider.class)
					.getMapServicesClientApi(new ApiContext(Locale.US, new Properties())).getQueryBundleApi();
			assertEquals("Parcels", api.getServerMetaData().getLayers().iterator().next().getName());
			List<String> names = new ArrayList<String>();
			for (Field f : api.getLayerMetaData(0).getFields())
				names.add(f.getName() + ":" + f.getType());
			assertEquals(List.of("OBJECTID:esriFieldTypeOID", "NAME:esriFieldTypeString"), names);

			List<String> pages = new ArrayList<String>();
			// getRecords(0, 4) reads layer 0 in pages of four, so ten features give pages of 4, 4
			// and 2.
			for (Iterator<LayerData> it = api.getRecords(0, 4); it.hasNext();) {
				StringBuilder page = new StringBuilder();
				for (Feature f : it.next().getFeatures()) {
					page.append(f.getAttributes().getValue("OBJECTID")).append(' ');
					// one polygon node (spatialReference adds none) holding two rings, each of four points
					Iterator<Geometry> nodes = f.getGeometry().iterator();
					Geometry polygon = nodes.next();
					assertFalse(nodes.hasNext());
					// Rings and points are counted over the polygon node.
					int rings = 0, points = 0;
					for (Geometry ring : polygon) {
						rings++;
						for (Iterator<?> p = ring.pointIterator(); p.hasNext(); p.next())
							points++;
					}
					// Two rings of four points each give "2 8".
					assertEquals("2 8", rings + " " + points);
				}
				pages.add(page.toString().trim());
			}
			assertEquals(List.of("1000 1001 1002 1003", "1004 1005 1006 1007", "1008 1009"), pages);
			// Layer 7 does not exist, and asking for its metadata must raise the client's request
			// exception.
			assertThrows(EsriClientRequestException.class, () -> api.getLayerMetaData(7));

			// a page the service answers with an error (the layer is gone) is refused, not read as layer data
			Iterator<LayerData> failing = api.getRecords(0, 4);
			// The iterator is created before the file is deleted, so the request made by next
			// finds the layer gone.
			assertTrue(new File(data, "parcels/0.json").delete());
			assertThrows(EsriClientRequestException.class, failing::next);
		} finally {
			// Both servers are stopped in finally, even when an assertion fails.
			server.stop();
			mapService.stop();
		}
	}
}
