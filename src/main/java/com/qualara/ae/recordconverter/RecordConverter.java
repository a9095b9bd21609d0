package com.qualara.ae.recordconverter;

import com.qualara.ae.dataconverter.ConverterConfiguration;
import com.qualara.ae.dataconverter.ConverterException;
import com.qualara.ae.dataconverter.DataConverter;
import com.qualara.ae.dataconverter.InputFormat;
import com.qualara.ae.iodatadef.parser.BadRecord;
import com.qualara.ae.valueconverter.ValueConverter;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.functional.Tuple3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * A class
 * <ul>
 * <li> to format all the values in a spf record into the correct format according to the desired input
 * data model
 * <li> to make sure that the order of records to be used in the input data model are arranged in the
 * same order as the desired input data model
 * </ul>
 * Depending upon the field creation preference, data in the records may be stored into values with
 * the formats defined in the desired input data model, or the record may be passed without any
 * modification.
 *
 */

public class RecordConverter
{

	private Map<String, Integer> modelFieldOrder; // the order of the fields in the model
	private String[] parserFieldOrder; // the order of the fields in the parser
	private boolean shuffled;
	private int numberOfFields;
	private List<Tuple3<DataConverter, Storage, Structure>> converters;

	private DataModel parserDataModel;

	private long totalReadErrors = 0;

	public long getTotalReadErrors()
	{
		return totalReadErrors;
	}

	/**
	 * Constructor for the record converter class. Checks if the order of the fieldnames are shuffled
	 * or not and makes a note of the fields which need to be converted
	 *
	 * @param canonicalDataModel The DataModel object containing the description of the desired input
	 *            set
	 * @param parserDataModel The DataModel object containing the description of the spf file content
	 * @param configuration The configuration for the dataconverter framework
	 */

	public RecordConverter(DataModel canonicalDataModel, DataModel parserDataModel, Properties configuration)
	{
		final String[] modelFieldOrder = getFieldOrder(canonicalDataModel);
		final String[] parserFieldOrder = getFieldOrder(parserDataModel);

		this.parserDataModel = parserDataModel;

		this.shuffled = isShuffled(modelFieldOrder, parserFieldOrder);
		this.modelFieldOrder = new HashMap<String, Integer>();
		for (int modelFieldIndex = 0; modelFieldIndex < modelFieldOrder.length; modelFieldIndex++)
			this.modelFieldOrder.put(modelFieldOrder[modelFieldIndex], modelFieldIndex);

		this.parserFieldOrder = parserFieldOrder;

		// The canonical model takes precedence. When neither model is given, converters stay null
		// and records are only counted, never converted.
		if (canonicalDataModel != null)
		{
			numberOfFields = canonicalDataModel.getFields().getNumberOfFields();
			converters = createConverters(canonicalDataModel, configuration, true);
		}
		else if (parserDataModel != null)
		{
			numberOfFields = parserDataModel.getFields().getNumberOfFields();
			converters = createConverters(parserDataModel, configuration, false);
		}
		else
			numberOfFields = -1;
	}

	private List<Tuple3<DataConverter, Storage, Structure>> createConverters(DataModel dataModel,
			Properties configuration, boolean honorModel)
	{
		final List<Tuple3<DataConverter, Storage, Structure>> converters = new ArrayList<Tuple3<DataConverter, Storage, Structure>>();

		final ConverterConfiguration converterConfiguration = new ConverterConfiguration(configuration);
		final String timeZone = converterConfiguration.getTimeZone();
		final String locale = converterConfiguration.getLocale();
		final String trimWhitespace = converterConfiguration.getTrimWhitespace();
		final String decimalSeparator = converterConfiguration.getDecimalSeparator();
		final String groupingSeparator = converterConfiguration.getGroupingSeparator();
		final Boolean groupingUsed = converterConfiguration.getGroupingUsed();
		final String defaultDateFormat = converterConfiguration.getDefaultDateFormat();
		final String defaultTimeFormat = converterConfiguration.getDefaultTimeFormat();
		final String defaultTimestampFormat = converterConfiguration.getDefaultTimestampFormat();
		final Boolean handleDateTime  = converterConfiguration.getHandleDatetime();
		final Map<String, InputFormat> inputFormats = converterConfiguration.getInputFormats();

		for (int fieldIndex = 0; fieldIndex < dataModel.getFields().getNumberOfFields(); fieldIndex++)
		{
			// The set drops a format that is both the default and user-specified. Because it is a
			// HashSet, the order of the formats is not kept.
			final Set<String> formats = new HashSet<String>();

			final Field field = dataModel.getFields().getField(fieldIndex);
			final String name = field.getName();
			final Storage modelStorage = field.getStorage();
			Structure structure = field.getStructure();
			// A field without a structure is treated as primitive for conversion and for null
			// values.
			if (structure == null)
				structure = Structure.PRIMITIVE;

			final InputFormat inputFormat = inputFormats.get(name);
			// A per-field input format's storage decides which default date, time or timestamp
			// format applies, even when the model storage is used for the result.
			final Storage formatStorage = inputFormat != null ? inputFormat.getStorage() : modelStorage;

			final Properties converterProperties = new Properties();

			ValueConverter.Property.TIME_ZONE.put(converterProperties, timeZone);
			ValueConverter.Property.TRIM_WHITESPACE.put(converterProperties, trimWhitespace);

			String defaultFormat = null;
			// The default format for date/time storages is offered alongside any user-specified formats
			switch (formatStorage)
			{
				case DATE:
					defaultFormat = defaultDateFormat;
					break;
				case TIME:
					defaultFormat = defaultTimeFormat;
					break;
				case TIMESTAMP:
					defaultFormat = defaultTimestampFormat;
					break;
				default:
					break;
			}

			ValueConverter.Property.LOCALE.put(converterProperties, locale);
			ValueConverter.Property.DECIMAL_SEPARATOR.put(converterProperties, decimalSeparator);
			ValueConverter.Property.GROUPING_SEPARATOR.put(converterProperties, groupingSeparator);
			ValueConverter.Property.GROUPING_USED.put(converterProperties, groupingUsed);
			ValueConverter.Property.HANDLE_DATETIME.put(converterProperties, handleDateTime);

			if (defaultFormat != null)
				formats.add(defaultFormat);

			if (inputFormat != null)
			{
				// These values are written after the global settings, so a per-field input format
				// overrides them for that field.
				ValueConverter.Property.DECIMAL_SEPARATOR.put(converterProperties, inputFormat.getDecimalSeparator());
				ValueConverter.Property.GROUPING_SEPARATOR.put(converterProperties, inputFormat.getGroupingSeparator());
				ValueConverter.Property.GROUPING_USED.put(converterProperties, inputFormat.getGroupingUsed());

				formats.addAll(Arrays.asList(inputFormat.getFormats()));
			}

			ValueConverter.Property.FORMATS.put(converterProperties, new ArrayList<String>(formats));

			final DataConverter dataConverter = new DataConverter(converterProperties);
			converters.add(new Tuple3<DataConverter, Storage, Structure>(dataConverter,
					honorModel ? modelStorage : formatStorage, structure));
		}

		// A model with no fields yields null, and convert then passes records through unchanged.
		return converters.size() > 0 ? converters : null;
	}

	private boolean isShuffled(final String[] modelFieldOrder, final String[] parserFieldOrder)
	{
		// True when both orders are identical or either one is empty, so process rearranges values
		// only when both models have fields and their orders differ.
		return modelFieldOrder.length == 0 || parserFieldOrder.length == 0 ? true : isEqualArray(
				modelFieldOrder, parserFieldOrder);
	}

	private boolean isEqualArray(final String[] modelFieldOrder, final String[] parserFieldOrder)
	{
		return Arrays.equals(modelFieldOrder, parserFieldOrder);
	}

	/**
	 * Processes the record by shuffling the values in the record and/or formatting the values in the
	 * record
	 *
	 * @param record The record to process
	 *
	 * @return The processed record with shuffled values and/or converted data as values (converted
	 *         from strings, if any)
	 */
	public Record process(final Record record)
	{
		Record result = record;

		// Bad records are counted here on arrival, separately from conversion failures.
		if (record instanceof BadRecord)
			totalReadErrors++;

		// Shuffling happens before conversion so that each converter, built in model order,
		// receives the value of its own field.
		if (!shuffled)
			result = shuffle(record);

		result = convert(result);

		return result;
	}

    private boolean isOpaqueRecord(final Record record)
    {
        return record != null && record.getNumFields() == 1 && record.getField(0)!=null && (
                (record.getField(0).getDataType() == DataVal.DataType.OPAQUE) ||
                (record.getField(0).getDataType() == DataVal.DataType.NULL_OPAQUE)
        );
    }
    
	/**
	 * Wraps the record so that its values are converted on demand by the field converters.
	 *
	 * @param record The record whose values are to be converted.
	 *
	 * @return The converted record, or the record itself if it is opaque or there are no converters.
	 */

	private Record convert(final Record record)
	{
		// A record with a single opaque field is passed through untouched, whatever the converters
		// are.
		if (isOpaqueRecord(record)) return record;
		
		if (converters == null)
			return record;

		return new Record()
		{
			private final int recordNumberOfFields = record.getNumFields();
			private final int targetNumberOfFields = numberOfFields == -1 ? recordNumberOfFields : numberOfFields;

			private final DataVal[] cache = new DataVal[targetNumberOfFields];

			private boolean errorSet = false;

			@Override
			public DataVal getField(final int pos)
			{
				DataVal val = null;

				// Positions past the end of the source record are converted from a null value,
				// which pads the result up to the model's field count.
				if (pos < recordNumberOfFields)
					val = record.getField(pos);

				// The position must be below the converter count, which equals numberOfFields
				// whenever converters exist.
				final Tuple3<DataConverter, Storage, Structure> tuple = converters.get(pos);

				try
				{
					// Each position is converted at most once. A failed conversion is not cached,
					// so every later read retries it and returns a fresh null value.
					if (cache[pos] == null)
						cache[pos] = tuple._1().convertValue(val, tuple._2(), tuple._3());

					return cache[pos];
				}
				catch (final ConverterException convEx)
				{
					// At most one error is counted per wrapped record, however many of its fields
					// fail. Because conversion is lazy, failures are counted only when a field is
					// actually read.
					if (!errorSet)
					{
						totalReadErrors++;
						errorSet = true;
					}

					return DataConverter.makeNull(tuple._2(), tuple._3());
				}
			}

			@Override
			public int getNumFields()
			{
				return targetNumberOfFields;
			}
		};
	}

	private String[] getFieldOrder(final DataModel dataModel)
	{
		// A null model gives an empty order, which disables shuffling.
		String[] fieldOrder = new String[0];
		if (dataModel != null)
		{
			fieldOrder = new String[dataModel.getFields().getNumberOfFields()];
			for (int fieldIndex = 0; fieldIndex < fieldOrder.length; fieldIndex++)
				fieldOrder[fieldIndex] = dataModel.getFields().getField(fieldIndex).getName();
		}
		return fieldOrder;
	}

	/**
	 * Rearranges the values of the record into the field order of the model.
	 *
	 * @param record The record of which the shuffling is supposed to be done.
	 *
	 * @return The shuffled record.
	 */

	private Record shuffle(final Record record)
	{
		// Only parser positions that exist in both the record and the parser order are mapped.
		// Model fields with no matching parser field stay null.
		final int size = record.getNumFields();
		final DataVal[] array = new DataVal[modelFieldOrder.size()];

		// generate the array of dataval according to the derived field order
		for (int parserFieldIndex = 0; parserFieldIndex < size && parserFieldIndex < parserFieldOrder.length; parserFieldIndex++)
		{
			final String parserFieldName = parserFieldOrder[parserFieldIndex];

			final Integer modelIndex = modelFieldOrder.get(parserFieldName);

			if (modelIndex != null)
			{
				final DataVal dataVal = record.getField(parserFieldIndex);

				array[modelIndex] = dataVal;
			}
		}

		final List<DataVal> values = Arrays.asList(array);

		return new Record()
		{
			@Override
			public DataVal getField(final int index)
			{
				return values.get(index);
			}

			@Override
			public int getNumFields()
			{
				return values.size();
			}
		};
	}

	DataModel getParserDataModel()
	{
		return parserDataModel;
	}
}
