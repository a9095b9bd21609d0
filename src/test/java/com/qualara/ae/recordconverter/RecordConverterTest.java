/*
 * Tests that RecordConverter takes fields by name from the parser's model and puts them into the
 * canonical model's order and storage. Fields the canonical model does not name are dropped. A
 * value that fails to convert becomes null, and read errors are counted once per failing record,
 * including records wrapped as bad.
 */
package com.qualara.ae.recordconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.iodatadef.parser.BadRecordImpl;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimestampVal;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class RecordConverterTest {

	/**
	 * Arguments alternate between a name and a Storage, so an odd count fails on the last name.
	 */
	private static DataModel model(Object... nameAndStorage) {
		DataModel dm = new DataModel();
		for (int i = 0; i < nameAndStorage.length; i += 2) {
			dm = dm.withFields(new Field.Builder().setName((String) nameAndStorage[i]).setStorage((Storage) nameAndStorage[i + 1]).build());
		}
		return dm;
	}

	private static Record record(final String... texts) {
		return new Record() {
			public DataVal getField(int pos) {
				// Every field comes back as a StringVal, as a text parser would give it.
				return new StringVal(texts[pos]);
			}

			public int getNumFields() {
				return texts.length;
			}
		};
	}

	@Test
	void reordersParserFieldsIntoTheModelAndConvertsThem() {
		DataModel parser = model("a", Storage.STRING, "b", Storage.STRING, "c", Storage.STRING);
		// Only c and a are kept, in that order; the parser's b has no place in the output.
		DataModel canonical = model("c", Storage.TIMESTAMP, "a", Storage.INT);
		Properties config = new Properties();
		config.put("defaultTimestampFormat", "dd.MM.yyyy HH:mm");
		RecordConverter converter = new RecordConverter(canonical, parser, config);

		Record r = converter.process(record("7", "x", "15.01.2024 10:30"));
		assertEquals(2, r.getNumFields());
		// Field 0 is c, parsed with the configured timestamp format into a seconds value; field 1
		// is a, "7" converted to an int.
		assertEquals(new TimestampVal(1705314600.0), r.getField(0));
		assertEquals(new IntVal(7), r.getField(1));
		assertEquals(0, converter.getTotalReadErrors());

		// a value that fails gives the storage's null; bad records count too, once per record
		Record failed = converter.process(record("7.5", "y", "not a date"));
		assertTrue(failed.getField(0).isNull() && failed.getField(1).isNull());
		converter.process(new BadRecordImpl(record("1", "z", "15.01.2024 10:30")));
		assertEquals(2, converter.getTotalReadErrors());
	}
}
