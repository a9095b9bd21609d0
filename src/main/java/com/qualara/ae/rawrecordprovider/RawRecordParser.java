package com.qualara.ae.rawrecordprovider;

import com.qualara.ae.dataconverter.ConverterException;
import com.qualara.ae.dataconverter.DataConverter;
import com.qualara.ae.iodatadef.parser.BadRecordImpl;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A parser of text records read by a {@link RawRecordProvider}; subclasses split each raw record into
 * the texts of its fields. Besides the reader's settings (charset, startPos, endPos, invalidChars,
 * commentChars, initialCharsToSkip) and the value converter's (locale, timeZone, formats, separators),
 * it reads:
 * <ul>
 * <li>dataModel: the declared data model (a DataModel or its XML); each text is converted to the
 * storage of the field at its position. Without it, every field is a string, named by the header row,
 * else by the subclass, else field1, field2, ...</li>
 * <li>hasHeader: Boolean (or "true"); the first record of the file holds the field names.</li>
 * </ul>
 * A record whose field count differs from the model's, that cannot be split, or one of whose texts
 * cannot be converted is returned as a bad record (missing and unreadable values null) and logged.
 */
public abstract class RawRecordParser implements Parser, DataModelProvider, Iterator<Record>, Closeable {

	private static final Logger log = LogManager.getLogger(RawRecordParser.class);

	private RawRecordProvider provider;
	private DataModel dataModel;
	private DataConverter[] converters;
	private String[] pending;
	private boolean hasPending = false;
	private long recordNumber = 0;
	private long badRecords = 0;

	/**
	 * @return the texts of the fields of the raw record (a null text is a missing value), or null when
	 *         the record cannot be split
	 */
	protected abstract String[] split(RawRecord raw) throws IOException;

	/**
	 * @return the length of fixed-length byte records, or 0 for lines
	 */
	protected int getRecordLength(Properties properties) {
		return 0;
	}

	/**
	 * @return the field names this parser gives when there is no data model and no header, or null
	 */
	protected String[] getFieldNames() {
		return null;
	}

	/**
	 * Reads this parser's own settings; called first by init.
	 */
	protected abstract void configure(Properties properties);

	/**
	 * @return the next line of a line-based file (for a record spanning lines), or null at the end
	 */
	protected String nextLine() {
		RawRecord raw = provider.hasNext() ? provider.next() : null;
		return raw == null ? null : raw.getCharRecord();
	}

	@Override
	public void init(InputStream inputStream, Properties properties) {
		Properties props = properties != null ? properties : new Properties();
		configure(props);
		provider = new RawRecordProvider(inputStream, props, getRecordLength(props));
		try {
			String[] names = null;
			if (provider.isBOF() && Boolean.parseBoolean(String.valueOf(props.get("hasHeader"))) && provider.hasNext()) {
				names = split(provider.next());
			}
			Object declared = props.get("dataModel");
			if (declared instanceof String) {
				dataModel = new DataModel().fromXMLString((String) declared);
			} else if (declared != null) {
				dataModel = (DataModel) declared;
			} else {
				if (names == null) {
					names = getFieldNames();
				}
				if (names == null) {
					fetch();
					names = new String[pending != null ? pending.length : 0];
					for (int i = 0; i < names.length; i++) {
						names[i] = "field" + (i + 1);
					}
				}
				Field[] fields = new Field[names.length];
				for (int i = 0; i < names.length; i++) {
					fields[i] = new Field.Builder().setName(names[i]).setStorage(Storage.STRING).build();
				}
				dataModel = new DataModel().withFields(fields);
			}
		} catch (IOException e) {
			throw new ParserException(e);
		}
		converters = new DataConverter[dataModel.getFields().getNumberOfFields()];
		for (int i = 0; i < converters.length; i++) {
			converters[i] = new DataConverter(props);
		}
	}

	private void fetch() throws IOException {
		if (!hasPending && provider.hasNext()) {
			recordNumber++;
			pending = split(provider.next());
			hasPending = true;
		}
	}

	@Override
	public boolean hasNext() {
		try {
			fetch();
		} catch (IOException e) {
			throw new ParserException(e);
		}
		return hasPending;
	}

	@Override
	public Record next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		String[] texts = pending;
		hasPending = false;
		int n = converters.length;
		boolean bad = texts == null || texts.length != n;
		if (bad) {
			log.warn("Bad record " + recordNumber + ": " + (texts == null ? "cannot be split" : texts.length + " fields, " + n + " expected"));
		}
		final DataVal[] values = new DataVal[n];
		for (int i = 0; i < n; i++) {
			Field field = dataModel.getFields().getField(i);
			String text = texts != null && i < texts.length ? texts[i] : null;
			try {
				values[i] = converters[i].convertValue(text == null ? null : new StringVal(text), field.getStorage(), field.getStructure());
			} catch (ConverterException e) {
				values[i] = DataConverter.makeNull(field.getStorage(), field.getStructure());
				if (!bad) {
					log.warn("Bad record " + recordNumber + ": field " + field.getName() + " cannot read \"" + text + "\"");
				}
				bad = true;
			}
		}
		Record record = new Record() {
			public DataVal getField(int pos) {
				return values[pos];
			}

			public int getNumFields() {
				return values.length;
			}

			public String toString() {
				return Arrays.toString(values);
			}
		};
		if (bad) {
			badRecords++;
			return new BadRecordImpl(record);
		}
		return record;
	}

	@Override
	public Iterator<Record> iterator() {
		return this;
	}

	@Override
	public DataModel getDataModel() {
		return dataModel;
	}

	/**
	 * @return badRecords: the number of bad records read so far
	 */
	@Override
	public Properties getMetaData() {
		Properties p = new Properties();
		p.put("badRecords", badRecords);
		return p;
	}

	public float getProgress() {
		return provider == null ? 0 : provider.getProgress();
	}

	@Override
	public void close() throws IOException {
		IOUtils.close(provider);
	}
}
