package com.qualara.ae.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.runtime.LocalStreamExecutor;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.Record;
import com.qualara.stubs.mapservice.LocalMapServer;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoReadTest {

	@TempDir
	File data;

	static ReadData read(Map<String, String> attributes) {
		return new ReadData() {
			public List<LocInfo> getInputLocations() {
				return null;
			}

			public Parameters getParameters() {
				return null;
			}

			public User getUser() {
				return null;
			}

			public Map<String, String> getAttributes() {
				return attributes;
			}

			public DataModel getDataModel() {
				return null;
			}

			public DataSourceInfo getDataSource() {
				return null;
			}

			public String getDsName() {
				return "roads";
			}
		};
	}

	/** A layer of 12 roads (ids 101-112), more than one page of the client. */
	static LocalMapServer mapService(File data) throws Exception {
		new File(data, "city").mkdir();
		StringBuilder features = new StringBuilder();
		for (int id = 101; id <= 112; id++) {
			features.append(id > 101 ? "," : "").append("{\"attributes\":{\"OBJECTID\":").append(id).append(",\"NAME\":\"r").append(id)
					.append("\",\"LEN\":").append(id / 2.0).append("},\"geometry\":{\"paths\":[[[0,0],[1,").append(id).append("]]]}}");
		}
		Files.writeString(new File(data, "city/0.json").toPath(), "{\"name\":\"Roads\",\"geometryType\":\"esriGeometryPolyline\","
				+ "\"spatialReference\":{\"wkid\":4326},\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},"
				+ "{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"},{\"name\":\"LEN\",\"type\":\"esriFieldTypeDouble\"}],\"features\":["
				+ features + "]}");
		return new LocalMapServer(0, data).start();
	}

	static String row(Record r) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < r.getNumFields(); i++)
			sb.append(i > 0 ? "|" : "").append(r.getField(i));
		return sb.toString();
	}

	@Test
	void readsAMapServiceLayerIntoRecordsFromTheStart() throws Exception {
		LocalMapServer mapService = mapService(data);
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "afcomponentloader,orchestrator,esrimapservicesclient,geodatareadprovider");
		settings.setProperty("esri.mapservice.url", "http://localhost:1/none");
		ServerMain server = ServerMain.start(settings);
		try {
			DataReadProvider provider = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider("geospatial");
			ReadData read = read(Map.of("url", mapService.getServiceUrl("city"), "id", "0"));
			List<String> fields = new ArrayList<String>();
			for (Field f : provider.getOutputDataModel(read).getFields())
				fields.add(f.getName() + ":" + f.getStorage());
			assertEquals(List.of("OBJECTID:INT", "NAME:STRING", "LEN:REAL", "geometry:STRING"), fields);

			LocalStreamExecutor run = new LocalStreamExecutor(new LocalExecution(provider.createComponentCode(read)).toExecutionStream(), null,
					ServiceRegistrar.get().getService(ComponentProvider.class));
			RecordChannel channel = run.getOutputs().getItems().iterator().next().getRecordChannels().next();
			List<String> rows = new ArrayList<String>();
			for (RecordIterator<? extends Record> it = channel.getRecordIterator(); it.hasNext();)
				rows.add(row(it.next()));
			assertEquals(12, rows.size());
			assertEquals("101|r101|50.5|LINESTRING (0 0, 1 101)", rows.get(0));
			assertEquals("112|r112|56.0|LINESTRING (0 0, 1 112)", rows.get(11));
		} finally {
			server.stop();
			mapService.stop();
		}
	}
}
