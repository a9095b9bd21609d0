/*
 * Exercises the text readers and writers of the I/O data service on in-memory streams, with a
 * fresh server for each test. The model helper builds a data model from name and storage pairs.
 * The parse helper feeds text to a parser and turns each record into its list of values, or into
 * "bad" for a bad record, so the whole result can be compared at once. The tests cover delimited,
 * fixed-width and regex parsing, bad-row counting, and CSV and JSON output, with the CSV read back
 * into the same values.
 */
package com.qualara.ae.textdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.BadRecord;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ServerMain;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextDataTest {

	private ServerMain server;
	private IODataService io;

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "iodata,regexparser,delimitedparser,fixedparser,csvwriter,jsonwriter");
		server = ServerMain.start(settings);
		io = ServiceRegistrar.get().getService(IODataService.class);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Arguments alternate name and Storage; an odd count would read past the end of the array.
	 */
	private static DataModel model(Object... nameAndStorage) {
		List<Field> fields = new ArrayList<Field>();
		for (int i = 0; i < nameAndStorage.length; i += 2) {
			fields.add(new Field.Builder().setName((String) nameAndStorage[i]).setStorage((Storage) nameAndStorage[i + 1]).build());
		}
		return new DataModel().withFields(fields.toArray(new Field[0]));
	}

	private static List<Object> parse(Parser parser, String text, Properties props) {
		parser.init(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), props);
		List<Object> rows = new ArrayList<Object>();
		// Parsing continues after a bad row, so bad rows keep their place in the result.
		for (Record r : parser) {
			DataVal[] values = new DataVal[r.getNumFields()];
			for (int i = 0; i < values.length; i++) {
				values[i] = r.getField(i);
			}
			rows.add(r instanceof BadRecord ? "bad" : Arrays.asList(values));
		}
		return rows;
	}

	@Test
	void parsesADelimitedFileIntoTheDeclaredModelAndReportsBadRows() {
		Properties props = new Properties();
		props.put("hasHeader", "true");
		props.put("delimiter", ";");
		props.put("dataModel", model("id", Storage.INT, "name", Storage.STRING, "born", Storage.DATE, "score", Storage.REAL).toXmlString());
		Parser parser = io.createParser("text/csv");
		// The rows cover a quoted delimiter, doubled quotes with an embedded newline, a negative
		// year, an empty value, an impossible date and a short row.
		List<Object> rows = parse(parser, "id;name;born;score\n"
				+ "1;\"Doe; Jane\";1970-01-02;3.5\n"
				+ "2;\"said \"\"hi\"\"\nthen left\";-0044-03-15;\n"
				+ "3;bad date;1970-13-45;1\n"
				+ "4;short\n", props);
		assertEquals(4, rows.size());
		// Dates count days from 1970-01-01, so 1970-01-02 is DateVal(1).
		assertEquals(Arrays.asList(new IntVal(1), new StringVal("Doe; Jane"), new DateVal(1), new RealVal(3.5)), rows.get(0));
		@SuppressWarnings("unchecked")
		List<DataVal> second = (List<DataVal>) rows.get(1);
		assertEquals(new StringVal("said \"hi\"\nthen left"), second.get(1));
		// A date's underlying value is a Double, which formats back to the same negative-year
		// text.
		assertEquals("-0044-03-15", DateTimeHelper.formatDate((Double) second.get(2).getUnderlyingValue()));
		assertTrue(second.get(3).isNull());
		// Month 13 and a row with two of four fields both become bad records, and the count of 2
		// is kept in the parser metadata.
		assertEquals(Arrays.asList("bad", "bad"), rows.subList(2, 4));
		assertEquals(2L, parser.getMetaData().get("badRecords"));
	}

	@Test
	void parsesFixedWidthAndRegexStructuredFiles() {
		Properties fixed = new Properties();
		fixed.put("fieldWidths", "4,6,10");
		// The model goes in as an object here, not as XML text; widths 4, 6 and 10 cut "  12", "ab
		// " and "1970-01-03".
		fixed.put("dataModel", model("id", Storage.INT, "code", Storage.STRING, "day", Storage.DATE));
		// Padding is trimmed from "  12" and "ab"; day 2 is 1970-01-03, and "  13" is too short
		// for the widths and is bad.
		assertEquals(Arrays.asList(Arrays.asList(new IntVal(12), new StringVal("ab"), new DateVal(2)), "bad"),
				parse(io.createParser("fixed_parser"), "  12ab    1970-01-03\n  13\n", fixed));

		Properties regex = new Properties();
		regex.put("pattern", "(\\w+) \\[([^\\]]+)\\] (.*)");
		regex.put("dataModel", model("level", Storage.STRING, "at", Storage.TIMESTAMP, "message", Storage.STRING));
		// Each capture group fills one field in order; 00:01:01 is 61 seconds after the epoch; a
		// line the pattern does not match is bad.
		assertEquals(Arrays.asList(Arrays.asList(new StringVal("WARN"), new TimestampVal(61), new StringVal("disk full")), "bad"),
				parse(io.createParser("regex_parser"), "WARN [1970-01-01 00:01:01] disk full\nnot a log line\n", regex));
	}

	@Test
	void writesCsvAndJsonAndReadsTheCsvBack() throws Exception {
		DataModel dm = model("i", Storage.INT, "r", Storage.REAL, "s", Storage.STRING, "d", Storage.DATE, "t", Storage.TIME,
				"ts", Storage.TIMESTAMP);
		// Second row: a null of each type except the string, which is empty, so the output must
		// tell empty from null.
		final List<DataVal[]> rows = Arrays.asList(
				new DataVal[] { new IntVal(-5), new RealVal(2.25), new StringVal("a,\"b\""), new DateVal(19737), new TimeVal(37800.5),
						new TimestampVal(1705314600) },
				new DataVal[] { IntVal.makeNull(), RealVal.makeNull(), new StringVal(""), DateVal.makeNull(), TimeVal.makeNull(),
						TimestampVal.makeNull() });
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		for (Object[] target : new Object[][] { { "csv", csv }, { "json", json } }) {
			Writer w = io.createWriter((String) target[0]);
			Properties settings = new Properties();
			// A Boolean here, whereas the parser settings use the string "true".
			settings.put("hasHeader", true);
			w.init((ByteArrayOutputStream) target[1], dm, settings);
			for (final DataVal[] row : rows) {
				w.write(new Record() {
					public DataVal getField(int pos) {
						return row[pos];
					}

					public int getNumFields() {
						return row.length;
					}
				});
			}
			w.close();
		}
		// Day 19737 is 2024-01-15 and 37800.5 seconds is 10:30:00.500; nulls become empty fields,
		// while the empty string is written as a quoted "".
		assertEquals("i,r,s,d,t,ts\n-5,2.25,\"a,\"\"b\"\"\",2024-01-15,10:30:00.500,2024-01-15 10:30:00\n,,\"\",,,\n", csv.toString("UTF-8"));
		// JSON puts one object per line inside an array, and the empty string stays "" while the
		// nulls are null.
		assertEquals("[\n{\"i\":-5,\"r\":2.25,\"s\":\"a,\\\"b\\\"\",\"d\":\"2024-01-15\",\"t\":\"10:30:00.500\",\"ts\":\"2024-01-15 10:30:00\"},\n"
				+ "{\"i\":null,\"r\":null,\"s\":\"\",\"d\":null,\"t\":null,\"ts\":null}\n]\n", json.toString("UTF-8"));

		Properties props = new Properties();
		props.put("hasHeader", "true");
		props.put("dataModel", dm);
		List<Object> back = parse(io.createParser("csv"), csv.toString("UTF-8"), props);
		// Reading the CSV back with the same model must give equal values, including empty string
		// versus null.
		assertEquals(Arrays.asList(Arrays.asList(rows.get(0)), Arrays.asList(rows.get(1))), back);
		// An unknown parser name reports false rather than failing.
		assertFalse(io.hasRegisteredParser("no_such_parser"));
	}
}
