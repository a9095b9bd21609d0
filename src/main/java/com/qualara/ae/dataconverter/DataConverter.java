package com.qualara.ae.dataconverter;

import com.qualara.ae.valueconverter.Converter;
import com.qualara.ae.valueconverter.ValueConverter;
import com.qualara.ae.valueconverter.ValueResult;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * Converts values to a storage: a value of that storage is kept, any other is converted from its text
 * with the value converter of the storage, set up with the {@link ValueConverter.Property} properties.
 * Each converter keeps state (the last format that read a date), so one DataConverter serves one field.
 */
public class DataConverter {

	private final Properties properties;
	private final Map<Storage, Converter<?>> converters = new EnumMap<Storage, Converter<?>>(Storage.class);

	public DataConverter(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return the value in the storage; a null or missing value gives the storage's null value
	 * @throws ConverterException when the text cannot be read as the storage
	 */
	public DataVal convertValue(DataVal value, Storage storage, Structure structure) throws ConverterException {
		if (value == null || value.isNull()) {
			return makeNull(storage, structure);
		}
		if (structure == Structure.LIST) {
			if (value instanceof ListVal) {
				return value;
			}
			throw new ConverterException("not a list: " + value);
		}
		if (storage == null || storage == Storage.UNKNOWN || value.getDataType().name().equals(storage.name())) {
			return value;
		}
		String text = value.toString();
		if (storage == Storage.STRING) {
			return new StringVal(text);
		}
		ValueResult<?> result = getConverter(storage).getValueResult(text, null);
		if (result.isError()) {
			throw new ConverterException(text);
		}
		Object converted = result.getValue();
		if (converted == null) {
			return makeNull(storage, structure);
		}
		switch (storage) {
			case INT:
				return new IntVal((Long) converted);
			case REAL:
				return new RealVal((Double) converted);
			case DATE:
				return new DateVal((Double) converted);
			case TIME:
				return new TimeVal((Double) converted);
			default:
				return new TimestampVal((Double) converted);
		}
	}

	private Converter<?> getConverter(Storage storage) {
		Converter<?> converter = converters.get(storage);
		if (converter == null) {
			ValueConverter.ValueType type = storage == Storage.INT ? ValueConverter.ValueType.LONG
					: storage == Storage.REAL ? ValueConverter.ValueType.DOUBLE : ValueConverter.ValueType.valueOf(storage.name());
			converter = ValueConverter.create(type, properties);
			converters.put(storage, converter);
		}
		return converter;
	}

	/**
	 * @return the null value of the storage (a null list for a list structure, a null string for an
	 *         unknown storage)
	 */
	public static DataVal makeNull(Storage storage, Structure structure) {
		if (structure == Structure.LIST) {
			return ListVal.makeNull();
		}
		if (storage == null) {
			return StringVal.makeNull();
		}
		switch (storage) {
			case INT:
				return IntVal.makeNull();
			case REAL:
				return RealVal.makeNull();
			case DATE:
				return DateVal.makeNull();
			case TIME:
				return TimeVal.makeNull();
			case TIMESTAMP:
				return TimestampVal.makeNull();
			default:
				return StringVal.makeNull();
		}
	}
}
