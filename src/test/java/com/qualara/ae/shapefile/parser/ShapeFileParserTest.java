/*
 * Writes a small polygon shapefile in memory and reads it back through the parser the iodata
 * module creates. shapefile lays out the .shp records and their .shx index using header, builds a
 * .dbf table with three fields, and zips the three files. The test then checks each record's field
 * values and geometry text, that the parser reports invalid WKT for this input, and the record
 * count from a parser made by the builder.
 */
package com.qualara.ae.shapefile.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.EsriParser;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ServerMain;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class ShapeFileParserTest {

	/** A polygon shapefile (zip of .shp, .shx, .dbf) of the given shapes, each a list of rings. */
	static byte[] shapefile(double[][][][] shapes, String[][] rows) throws Exception {
		ByteArrayOutputStream shp = new ByteArrayOutputStream(), shx = new ByteArrayOutputStream();
		List<byte[]> contents = new ArrayList<byte[]>();
		for (double[][][] rings : shapes) {
			int points = 0;
			for (double[][] ring : rings)
				points += ring.length;
			// A record is 44 fixed bytes, plus 4 per ring start and 16 per point; the first shape,
			// 2 rings of 5 points each, takes 44 + 8 + 160 = 212 bytes.
			ByteBuffer c = ByteBuffer.allocate(44 + 4 * rings.length + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
			// A shape with no rings gets type 0 and a 4-byte all-zero record; for the others, the
			// bytes before offset 36 stay zero, and the ring and point counts are written there.
			c.putInt(rings.length == 0 ? 0 : 5).position(36);
			c.putInt(rings.length).putInt(points);
			// Ring starts are point indexes: 0 and 5 for the first shape.
			for (int i = 0, at = 0; i < rings.length; at += rings[i++].length)
				c.putInt(at);
			for (double[][] ring : rings)
				for (double[] p : ring)
					c.putDouble(p[0]).putDouble(p[1]);
			contents.add(rings.length == 0 ? new byte[4] : c.array());
		}
		// The file length counts the 100-byte header plus an 8-byte header for each record.
		int length = 100;
		for (byte[] c : contents)
			length += 8 + c.length;
		shp.write(header(length));
		shx.write(header(100 + 8 * contents.size()));
		int offset = 100;
		for (int i = 0; i < contents.size(); i++) {
			// Record numbers start at 1, and lengths, like the .shx offsets, are in 16-bit words,
			// so 212 bytes is written as 106.
			shp.write(ByteBuffer.allocate(8).putInt(i + 1).putInt(contents.get(i).length / 2).array());
			shp.write(contents.get(i));
			shx.write(ByteBuffer.allocate(8).putInt(offset / 2).putInt(contents.get(i).length / 2).array());
			offset += 8 + contents.get(i).length;
		}
		String[][] fields = { { "NAME", "C", "10", "0" }, { "AREA", "N", "8", "2" }, { "POP", "N", "6", "0" } };
		// A row is 25 bytes: one flag byte, then fields of 10, 8 and 6 characters; the header is
		// 32 bytes plus 32 per field plus a terminator, 129 here.
		ByteBuffer dbf = ByteBuffer.allocate(32 + 32 * fields.length + 1 + rows.length * 25 + 1).order(ByteOrder.LITTLE_ENDIAN);
		dbf.put((byte) 3).position(4);
		dbf.putInt(rows.length).putShort((short) (33 + 32 * fields.length)).putShort((short) 25).position(32);
		for (String[] f : fields) {
			int at = dbf.position();
			// In each 32-byte field descriptor the name starts at 0, the type letter is at 11, and
			// length and decimals are at 16 and 17.
			dbf.put(f[0].getBytes(StandardCharsets.US_ASCII)).position(at + 11);
			dbf.put((byte) f[1].charAt(0)).position(at + 16);
			dbf.put((byte) Integer.parseInt(f[2])).put((byte) Integer.parseInt(f[3])).position(at + 32);
		}
		dbf.put((byte) 0x0D);
		for (String[] row : rows)
			dbf.put(String.format(" %-10s%8s%6s", (Object[]) row).getBytes(StandardCharsets.US_ASCII));
		dbf.put((byte) 0x1A);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			for (Object[] e : new Object[][] { { "parcels.shp", shp.toByteArray() }, { "parcels.shx", shx.toByteArray() }, { "parcels.dbf", dbf.array() } }) {
				z.putNextEntry(new ZipEntry((String) e[0]));
				z.write((byte[]) e[1]);
			}
		}
		return zip.toByteArray();
	}

	static byte[] header(int bytes) {
		ByteBuffer h = ByteBuffer.allocate(100);
		h.putInt(9994).position(24);
		// The file length in words is big-endian, and the buffer then switches to little-endian
		// for the two values after it.
		h.putInt(bytes / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
		return h.array();
	}

	@Test
	void parsesShapesWithTheirAttributes() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "iodata,shapefileparser");
		ServerMain server = ServerMain.start(settings);
		try {
			byte[] zip = shapefile(new double[][][][] {
					{ { { 0, 0 }, { 0, 4 }, { 4, 4 }, { 4, 0 }, { 0, 0 } }, { { 1, 1 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 1, 1 } } },
					{ { { 5, 5 }, { 5, 6 }, { 6, 6 }, { 5, 5 } } }, {}, { { { 0, 0 }, { 0, 1 }, { 1, 1 } } } },
					new String[][] { { "square", "15.00", "120" }, { "triangle", "0.50", "" }, { "none", "", "7" }, { "open", "1", "1" } });
			Parser parser = ServiceRegistrar.get().getService(IODataService.class).createParser("shapefile_parser");
			parser.init(new ByteArrayInputStream(zip), new Properties());
			List<String> rows = new ArrayList<String>();
			for (Record r : parser) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < r.getNumFields(); i++)
					sb.append(i > 0 ? "|" : "").append(r.getField(i).getUnderlyingValue());
				rows.add(sb.toString());
			}
			// The empty shape and the open three-point shape give null geometry, blank numbers
			// give null, and AREA 1 is read as 1.0.
			assertEquals(List.of("square|15.0|120|POLYGON ((0 0, 0 4, 4 4, 4 0, 0 0), (1 1, 2 1, 2 2, 1 2, 1 1))",
					"triangle|0.5|null|POLYGON ((5 5, 5 6, 6 6, 5 5))", "none|null|7|null", "open|1.0|1|null"), rows);
			assertTrue(((EsriParser) parser).isInvalidWKT());
			Parser built = ServiceRegistrar.get().getService(ShapeFileParserBuilder.class).build();
			built.init(new ByteArrayInputStream(zip), new Properties());
			// The built parser counts all four rows, including the two without geometry.
			assertEquals(4L, built.getMetaData().get("recordsCount"));
		} finally {
			server.stop();
		}
	}
}
