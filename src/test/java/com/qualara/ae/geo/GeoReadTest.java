/*
 * Serves a generated polyline layer from an in-process stub map server, registers a geospatial
 * data source that points at it, and runs a read-then-write analytic program synchronously. It
 * then checks that all twelve features land in a CSV file in order. mapService writes the layer
 * JSON on disk that the stub serves. The engine is started through DataSourceReadTest.start with
 * the Esri client and geo read provider modules appended. Both servers are stopped in finally, the
 * engine first.
 */
package com.qualara.ae.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.afcomponentloader.DataSourceReadTest;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.security.User;
import com.qualara.stubs.mapservice.LocalMapServer;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GeoReadTest {

	@TempDir
	java.nio.file.Path tmp;

	/** Service "city", layer 0: 12 roads (ids 101-112), more than one page of the client. */
	public static LocalMapServer mapService(File data) throws Exception {
		// The service folder "city" holds one file per layer, here 0.json, matching the service
		// name and the id "0" the test sets on the data source.
		new File(data, "city").mkdirs();
		StringBuilder features = new StringBuilder();
		for (int id = 101; id <= 112; id++) {
			// Each feature carries OBJECTID, NAME "r" plus the id, LEN as id/2.0 and a two-point
			// path from (0,0) to (1,id). A comma is prefixed for every id after the first so the
			// array stays valid JSON. For id 101, LEN is 50.5, the value the first CSV row
			// expects.
			features.append(id > 101 ? "," : "").append("{\"attributes\":{\"OBJECTID\":").append(id).append(",\"NAME\":\"r").append(id)
					.append("\",\"LEN\":").append(id / 2.0).append("},\"geometry\":{\"paths\":[[[0,0],[1,").append(id).append("]]]}}");
		}
		Files.writeString(new File(data, "city/0.json").toPath(), "{\"name\":\"Roads\",\"geometryType\":\"esriGeometryPolyline\","
				+ "\"spatialReference\":{\"wkid\":4326},\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},"
				+ "{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"},{\"name\":\"LEN\",\"type\":\"esriFieldTypeDouble\"}],\"features\":["
				+ features + "]}");
		// The stub is returned already started, so every caller has to stop it.
		return new LocalMapServer(0, data).start();
	}

	@Test
	void readsAMapServiceLayerDataSourceFromTheStart() throws Exception {
		LocalMapServer mapService = mapService(tmp.resolve("maps").toFile());
		ServerMain server = DataSourceReadTest.start(tmp, ",esrimapservicesclient,geodatareadprovider");
		try {
			User bob = new User(new Consumer("c1"), "bob").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			DataSource roads = new DataSource("roads", true);
			roads.getAttributes().put("dataSourceType", "geospatial");
			roads.getAttributes().put("url", mapService.getServiceUrl("city"));
			roads.getAttributes().put("id", "0");
			// The data source is created inside a store transaction for bob's consumer, with bob
			// as a USER principal, so the analytic run as bob can resolve it by the name "roads".
			ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(bob.getConsumer()).<Void> getTransaction().run(store -> {
				store.getDataSourceStore().createDataSource(roads, new Principal("bob", Principal.Type.USER));
				return null;
			});
			String out = tmp.resolve("roads.csv").toString();
			String asl = "read({\"dataSource\": \"roads\"}) -> write({\"location\": \"" + out + "\"})";
			// isAsynchronous returns false, so the returned status is already the final one and
			// the CSV file exists by the time it is read below.
			assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), ServiceRegistrar.get().getService(LocalClientService.class)
					.getClient(bob, Locale.ENGLISH).getAnalyticApi().submitExecution(new ExecutionInfo() {
						public String getProgram() {
							return asl;
						}

						public boolean isAsynchronous() {
							return false;
						}
					}, null).getStatusCode().getCode());
			List<String> rows = Files.readAllLines(new File(out).toPath());
			// Twelve rows with no header line: the first row is feature 101 and the last is 112,
			// LEN 112/2.0 = 56.0, and the geometry is written as a WKT LINESTRING in quotes since
			// it contains commas and spaces.
			assertEquals(12, rows.size());
			assertEquals("101,r101,50.5,\"LINESTRING (0 0, 1 101)\"", rows.get(0));
			assertEquals("112,r112,56.0,\"LINESTRING (0 0, 1 112)\"", rows.get(11));
		} finally {
			server.stop();
			mapService.stop();
		}
	}
}
