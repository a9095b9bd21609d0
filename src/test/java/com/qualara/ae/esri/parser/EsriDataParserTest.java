/*
 * Boots iodata and the Esri data parser once for the whole class and parses Esri feature-set JSON
 * built by parse(). Each feature's attributes become fields in the declared order, and its
 * geometry becomes a trailing geometry field holding WKT. rows() joins each record's underlying
 * values with | so that whole records compare as strings.
 */
package com.qualara.ae.esri.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.EsriParser;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ServerMain;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EsriDataParserTest {

	static ServerMain server;

	@BeforeAll
	static void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "iodata,esridataparser");
		server = ServerMain.start(settings);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Wraps the features in a feature set with the fields ID, NAME and AREA in wkid 4326 and
	 * initializes a fresh parser on it. The JSON is read in init, so malformed input fails here.
	 */
	static Parser parse(String geometryType, String features) {
		Parser parser = ServiceRegistrar.get().getService(IODataService.class).createParser("esridata_parser");
		String json = "{\"geometryType\":\"" + geometryType + "\",\"spatialReference\":{\"wkid\":4326},\"fields\":["
				+ "{\"name\":\"ID\",\"type\":\"esriFieldTypeOID\"},{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"},"
				+ "{\"name\":\"AREA\",\"type\":\"esriFieldTypeDouble\"}],\"features\":[" + features + "]}";
		parser.init(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), new Properties());
		return parser;
	}

	static List<String> rows(Parser parser) {
		List<String> rows = new ArrayList<String>();
		for (Record r : parser) {
			StringBuilder sb = new StringBuilder();
			// A missing attribute prints as null in the joined row.
			for (int i = 0; i < r.getNumFields(); i++)
				sb.append(i > 0 ? "|" : "").append(r.getField(i).getUnderlyingValue());
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	void parsesFeaturesWithTheirGeometry() {
		// The first feature has an outer square and a ring inside it, giving one polygon with a
		// hole. The second has two separate rings, giving a multipolygon, and has no AREA.
		Parser polygons = parse("esriGeometryPolygon",
				"{\"attributes\":{\"ID\":1,\"NAME\":\"holed\",\"AREA\":8.5},\"geometry\":{\"rings\":[[[0,0],[0,4],[4,4],[4,0],[0,0]],"
						+ "[[1,1],[2,1],[2,2],[1,2],[1,1]]],\"spatialReference\":{\"wkid\":4326}}},"
						+ "{\"attributes\":{\"ID\":2,\"NAME\":\"two\"},\"geometry\":{\"rings\":[[[0,0],[0,1],[1,1],[0,0]],[[5,5],[5,6],[6,6],[5,5]]]}}");
		// The geometry field follows the three declared attributes.
		assertEquals(List.of("ID", "NAME", "AREA", "geometry").toString(), names(polygons));
		assertEquals(List.of("1|holed|8.5|POLYGON ((0 0, 0 4, 4 4, 4 0, 0 0), (1 1, 2 1, 2 2, 1 2, 1 1))",
				"2|two|null|MULTIPOLYGON (((0 0, 0 1, 1 1, 0 0)), ((5 5, 5 6, 6 6, 5 5)))"), rows(polygons));
		assertFalse(((EsriParser) polygons).isInvalidWKT());
		// Both features are counted in the metadata.
		assertEquals(2L, polygons.getMetaData().get("recordsCount"));

		// Two paths give a multilinestring, and a point's x and y give a POINT.
		assertEquals(List.of("3|road|null|MULTILINESTRING ((0 0, 1 1), (2 2, 3 3.5))"), rows(parse("esriGeometryPolyline",
				"{\"attributes\":{\"ID\":3,\"NAME\":\"road\"},\"geometry\":{\"paths\":[[[0,0],[1,1]],[[2,2],[3,3.5]]]}}")));
		assertEquals(List.of("4|well|null|POINT (-1.5 2)"), rows(parse("esriGeometryPoint",
				"{\"attributes\":{\"ID\":4,\"NAME\":\"well\"},\"geometry\":{\"x\":-1.5,\"y\":2,\"spatialReference\":{\"wkid\":4326}}}")));
	}

	@Test
	void flagsGeometryThatIsNoWktAndRefusesBadJson() {
		// The only ring is not closed: it ends at 2,2 instead of 0,0.
		Parser open = parse("esriGeometryPolygon", "{\"attributes\":{\"ID\":5},\"geometry\":{\"rings\":[[[0,0],[0,1],[1,1],[2,2]]]}}");
		// Geometry that is not valid WKT becomes null, and the parser flags it instead of failing.
		assertEquals(List.of("5|null|null|null"), rows(open));
		assertTrue(((EsriParser) open).isInvalidWKT());
		// Truncated JSON is refused with a LocException during init.
		assertThrows(LocException.class, () -> parse("esriGeometryPoint", "{\"attributes\":"));
	}

	/**
	 * Reads the field names from the parser's data model.
	 */
	static String names(Parser parser) {
		List<String> names = new ArrayList<String>();
		for (com.qualara.datamodel.Field f : ((com.qualara.ae.iodatadef.parser.DataModelProvider) parser).getDataModel().getFields())
			names.add(f.getName());
		return names.toString();
	}
}
