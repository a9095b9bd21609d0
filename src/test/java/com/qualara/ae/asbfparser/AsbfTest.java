/*
 * Round-trips records through the asbf writer and parser. Before each test a server is started
 * with only the iodata, asbf parser and asbf writer modules, and the IODataService is fetched from
 * the registrar. write serialises rows under a data model into a byte array. The tests parse those
 * bytes back and compare the data model and every value, and they check that text which is not
 * asbf, or asbf cut short, raises ParserException.
 */
package com.qualara.ae.asbfparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ServerMain;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AsbfTest {

	private ServerMain server;
	private IODataService io;

	/**
	 * The first row holds one value of each kind, including a non-ASCII string with a comma and a
	 * three-byte opaque buffer; the second row holds the null of each kind. The first test names
	 * its fields from Storage.values(), so it relies on that order and count matching these seven
	 * columns.
	 */
	private static final DataVal[][] ROWS = {
			{ new IntVal(-7), new RealVal(2.5), new StringVal("é, x"), new DateVal(19000), new TimeVal(3600.5),
					new TimestampVal(1.6e9), new OpaqueVal(ByteBuffer.wrap(new byte[] { 0, 1, 2 })) },
			{ IntVal.makeNull(), RealVal.makeNull(), StringVal.makeNull(), DateVal.makeNull(), TimeVal.makeNull(),
					TimestampVal.makeNull(), OpaqueVal.makeNull() } };

	/**
	 * Each test gets its own server, and stop shuts it down after the test.
	 */
	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "iodata,asbfparser,asbfwriter");
		server = ServerMain.start(settings);
		io = ServiceRegistrar.get().getService(IODataService.class);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Picks the writer by mime type and wraps each row in a Record whose field pos is row[pos].
	 * The bytes are taken only after close, so anything the writer holds back until closing is
	 * included.
	 */
	private byte[] write(DataModel dm, DataVal[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Writer w = io.createWriter(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		w.init(out, dm, new Properties());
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
		return out.toByteArray();
	}

	@Test
	void recordsOfEveryStorageComeBackWithTheirDataModel() throws Exception {
		DataModel dm = new DataModel();
		for (Storage s : Storage.values()) {
			dm.getFields().addField(new Field.Builder().setName("f_" + s).setStorage(s).build());
		}
		byte[] asbf = write(dm, ROWS);

		// The parser is looked up by the name "asbf", while write finds the writer by mime type.
		Parser p = io.createParser("asbf");
		p.init(new ByteArrayInputStream(asbf), new Properties());
		// Comparing the XML strings checks that field names, storages and their order all survive
		// the round trip.
		assertEquals(dm.toXmlString(), ((DataModelProvider) p).getDataModel().toXmlString());
		Iterator<Record> it = p.iterator();
		// next is called once per expected row, and the hasNext check afterwards shows there are
		// no extra records.
		for (DataVal[] row : ROWS) {
			Record r = it.next();
			DataVal[] read = new DataVal[r.getNumFields()];
			for (int i = 0; i < read.length; i++) {
				read[i] = r.getField(i);
			}
			assertEquals(Arrays.asList(row), Arrays.asList(read));
		}
		assertFalse(it.hasNext());
	}

	@Test
	void inputThatIsNotAsbfOrIsCutShortIsAParserError() throws Exception {
		Parser text = io.createParser("asbf");
		// CSV text is refused already in init, before any record is asked for.
		assertThrows(ParserException.class,
				() -> text.init(new ByteArrayInputStream("a,b\n1,2\n".getBytes(StandardCharsets.UTF_8)), null));

		DataModel dm = new DataModel().withFields(new Field.Builder().setName("s").setStorage(Storage.STRING).build());
		byte[] asbf = write(dm, new DataVal[] { new StringVal("abc") });
		Parser cut = io.createParser("asbf");
		// With only the last byte dropped, init succeeds and the one-field data model is readable;
		// the error shows up only when iteration begins.
		cut.init(new ByteArrayInputStream(Arrays.copyOf(asbf, asbf.length - 1)), null);
		assertEquals(1, ((DataModelProvider) cut).getDataModel().getFields().getNumberOfFields());
		assertThrows(ParserException.class, () -> cut.iterator().hasNext());
	}
}
