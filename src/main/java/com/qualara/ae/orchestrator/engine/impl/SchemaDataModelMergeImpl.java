/*
 * Builds a new data model that keeps the schema's field list but takes definitions and content
 * from a set of data models. It first scans the models for a default number, date, time and string
 * format; the first model that names a default of a kind fixes it. The format with that name is
 * copied, and renamed if the name clashes with another kind's default. It then rebuilds each
 * schema field from the first model that defines a field of that name. Fields no model defines
 * fall back to a bare definition. Field formats come from the single model when there is exactly
 * one, otherwise from the collected defaults.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.FieldFormat;
import com.qualara.datamodel.FieldFormats;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;
import com.qualara.pushback.DataModelMerge;
import com.qualara.xml.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DataModelMerge implementation that integrates the field formats and field content
 * of the given data models into the field definitions of a schema data model.
 */
public class SchemaDataModelMergeImpl implements DataModelMerge {

	/**
	 * Merges the content parameters of the <code>BaseFieldContent</code> container,
	 * together with the included field formats, into a data model that contains 
	 * field definitions but no collected data (such as for example the one 
	 * provided by the schema collector). 
	 * 
	 * @param schema
	 *            a data model that contains field definitions (but no collected
	 *            data)
	 * @param dataModels
	 *            a collection of data models: duplicate field definitions
	 *            (based on name) are associated with the first
	 *            model in this collection
	 */
	public DataModel merge(DataModel schema, Collection<DataModel> dataModels) {
		// An empty string means no default of this kind has been chosen yet; the first model
		// supplying a non-null default for the kind sets it.
		String defaultNumFormat = "";
		String defaultDateFormat = "";
		String defaultTimeFormat = "";
		String defaultStringFormat = "";
		// These lists feed the merged FieldFormats; the decorated list is never filled, so it
		// stays empty.
		final ArrayList<NumberFormat> _numberFormats = new ArrayList<NumberFormat>();
		final ArrayList<DecoratedFormat> _decoratedFormats = new ArrayList<DecoratedFormat>();
		final ArrayList<DateFormat> _dateFormats = new ArrayList<DateFormat>();
		final ArrayList<TimeFormat> _timeFormats = new ArrayList<TimeFormat>();
		final ArrayList<StringFormat> _stringFormats = new ArrayList<StringFormat>();
		FieldFormats fieldFormats;

		// Counts the default formats actually found and added across all four kinds; zero means no
		// merged FieldFormats is built below.
		int count = 0;

		// iterate over all data models and collect/merge field formats
		for (final DataModel dm : dataModels) {
			// Models without field formats are skipped; the assignment and the null test happen in
			// one step.
			if ((fieldFormats = dm.getFieldFormats()) == null)
				continue;

			// Once a default is set it is kept even if no format of that name exists in the model,
			// so later models are not consulted for this kind. A non-null but empty default leaves
			// the string empty and lets a later model supply one.
			if (defaultNumFormat.isEmpty() && fieldFormats.getDefaultNumberFormat() != null) {
				defaultNumFormat = fieldFormats.getDefaultNumberFormat();
				if (!defaultNumFormat.isEmpty()) {
					// Only the format whose name equals the chosen default is taken; the model's
					// other number formats are not carried over.
					for (final NumberFormat format : fieldFormats.getNumberFormats()) {
						if (format.getName().equals(defaultNumFormat)) {
							final String name = format.getName();

							// ensure unique name
							if (name.equals(defaultDateFormat) || name.equals(defaultTimeFormat)
									|| name.equals(defaultStringFormat)) {
								final String newName = getUniqueFieldFormatName(name, new String[] { defaultDateFormat,
										defaultTimeFormat, defaultStringFormat });
								defaultNumFormat = newName;
								// The source format is left as it is; a copy with the new name and
								// the same settings is added, and the default points at that copy.
								NumberFormat newFormat = new NumberFormat() {
									{
										this.name = newName;
										this.formatType = format.getFormatType();
										this.width = format.getWidth();
										this.decimalPlaces = format.getDecimalPlaces();
										this.decimalSymbol = format.getDecimalSymbol();
										this.groupingSymbol = format.getGroupingSymbol();
										this.alignment = format.getAlignment();
									}
								};
								_numberFormats.add(newFormat);
							} else {
								_numberFormats.add(format);
							}

							// only the first data model is used for formats
							count++;
							// Stopping at the first name match means duplicate names within one
							// model add only one format.
							break;
						}
					}
				}
			}

			if (defaultDateFormat.isEmpty() && fieldFormats.getDefaultDateFormat() != null) {
				defaultDateFormat = fieldFormats.getDefaultDateFormat();
				if (!defaultDateFormat.isEmpty()) {
					for (final DateFormat format : fieldFormats.getDateFormats()) {
						if (format.getName().equals(defaultDateFormat)) {
							final String name = format.getName();

							// ensure unique name
							if (name.equals(defaultNumFormat) || name.equals(defaultTimeFormat)
									|| name.equals(defaultStringFormat)) {
								// Example: the number default "Std" is chosen first, then this
								// model's date default is also "Std". The clash gives "StdA", and
								// a copy of the date format under that name is stored.
								final String newName = getUniqueFieldFormatName(name, new String[] { defaultNumFormat,
										defaultTimeFormat, defaultStringFormat });
								defaultDateFormat = newName;
								DateFormat newFormat = new DateFormat() {
									{
										this.name = newName;
										this.formatType = format.getFormatType();
										this.width = format.getWidth();
										this.decimalPlaces = format.getDecimalPlaces();
										this.separator = format.getSeparator();
										this.twoDigitYear = format.isTwoDigitYear();
										this.namesLocal = format.isNamesLocal();
										this.alignment = format.getAlignment();
										this.timeFormat = format.getTimeFormat();
									}
								};
								_dateFormats.add(newFormat);
							} else {
								_dateFormats.add(format);
							}

							// only the first data model is used for formats
							count++;
							break;
						}
					}
				}
			}

			if (defaultTimeFormat.isEmpty() && fieldFormats.getDefaultTimeFormat() != null) {
				defaultTimeFormat = fieldFormats.getDefaultTimeFormat();
				if (!defaultTimeFormat.isEmpty()) {
					for (final TimeFormat format : fieldFormats.getTimeFormats()) {
						if (format.getName().equals(defaultTimeFormat)) {
							final String name = format.getName();
							// ensure unique name
							if (name.equals(defaultDateFormat) || name.equals(defaultNumFormat)
									|| name.equals(defaultStringFormat)) {
								final String newName = getUniqueFieldFormatName(name, new String[] { defaultNumFormat,
										defaultDateFormat, defaultStringFormat });
								defaultTimeFormat = newName;
								TimeFormat newFormat = new TimeFormat() {
									{
										this.name = newName;
										this.formatType = format.getFormatType();
										this.width = format.getWidth();
										this.decimalPlaces = format.getDecimalPlaces();
										this.separator = format.getSeparator();
										this.paddedHMS = format.isPaddedHMS();
										this.alignment = format.getAlignment();
									}
								};
								_timeFormats.add(newFormat);
							} else {
								_timeFormats.add(format);
							}

							// only the first data model is used for formats
							count++;
							break;
						}
					}
				}
			}

			if (defaultStringFormat.isEmpty() && fieldFormats.getDefaultStringFormat() != null) {
				defaultStringFormat = fieldFormats.getDefaultStringFormat();
				if (!defaultStringFormat.isEmpty()) {
					for (final StringFormat format : fieldFormats.getStringFormats()) {
						if (format.getName().equals(defaultStringFormat)) {
							final String name = format.getName();

							// ensure unique name
							if (name.equals(defaultDateFormat) || name.equals(defaultTimeFormat)
									|| name.equals(defaultNumFormat)) {
								final String newName = getUniqueFieldFormatName(name, new String[] { defaultNumFormat,
										defaultDateFormat, defaultTimeFormat });
								defaultStringFormat = newName;
								// A string format copy carries only the hexadecimal flag, width
								// and alignment.
								StringFormat newFormat = new StringFormat() {
									{
										this.name = newName;
										this.hexadecimal = format.isHexadecimal();
										this.width = format.getWidth();
										this.alignment = format.getAlignment();
									}
								};
								_stringFormats.add(newFormat);
							} else {
								_stringFormats.add(format);
							}
							// only the first data model is used for formats
							count++;
							break;
						}
					}
				}
			}

		}

		// These are copied into final locals because the anonymous initializers below can capture
		// only effectively final variables, and the defaults above are reassigned.
		final String _defaultNumFormat = new String(defaultNumFormat);
		final String _defaultDateFormat = new String(defaultDateFormat);
		final String _defaultTimeFormat = new String(defaultTimeFormat);
		final String _defaultStringFormat = new String(defaultStringFormat);
		// The count becomes a string for the same capture rule; "0" below means nothing was
		// collected.
		final String _count = Integer.toString(count);

		// process all fields: identify their range and update schema instances 
		List<Field> fieldsList = new ArrayList<Field>();
		// The output keeps the schema's field order, and each schema field yields exactly one
		// output field.
		for (final Field field : schema.getFields()) {
			boolean found = false;
			// Data models are searched in collection order and the first one defining a field of
			// that name wins; this is how duplicate definitions resolve to the first model.
			for (final DataModel dm : dataModels) {
				final Field f = dm.getFields().getField(field.getName());
				if (f != null) {
					found = true;
					// The content parameters are assigned from the source field's getters into a
					// new container; when the source has no content, the container stays empty.
					final BaseFieldContent bfc = new BaseFieldContent() {
						{
							// copy content parameters
							if (f.getBaseFieldContent() != null) {
								this.displayLabels = f.getBaseFieldContent().getDisplayLabels();
								this.range = f.getBaseFieldContent().getRange();
								this.values = f.getBaseFieldContent().getValues();
								this.missingValues = f.getBaseFieldContent().getMissingValues();
								this.valueLabels = f.getBaseFieldContent().getValueLabels();
								this.modelField = f.getBaseFieldContent().getModelField();
								this.continuousStatistics = f.getBaseFieldContent().getContinuousStatistics();
								this.discreteStatistics = f.getBaseFieldContent().getDiscreteStatistics();
								FieldFormat fieldFormat = f.getBaseFieldContent().getFieldFormat();

								if (fieldFormat != null) {
									// The source field format is kept unless useNamedFormat is
									// exactly "false"; a null setting keeps it.
									if (fieldFormat.getUseNamedFormat() == null
											|| !fieldFormat.getUseNamedFormat().equals("false")) {
										this.fieldFormat = fieldFormat;
									}
								}
							}
						}
					};

					final Field _field = new Field() {
						{
							this.name = f.getName();
							this.measure = f.getMeasure();
							this.storage = f.getStorage();
							this.role = f.getRole();
							this.maxStringLength = f.getMaxStringLength();
							this.displayLabel = f.getDisplayLabel();

							this.subRole = f.getSubRole();
							// The container is attached only when the source field has content;
							// otherwise baseFieldContent stays unset even though bfc was built.
							if (f.getBaseFieldContent() != null) {
								this.baseFieldContent = bfc;
							}
						}
					};

					fieldsList.add(_field);
					break;
				}
			}

			// if the current field is not found in any collection, include a 
			// version based on the model provided (without a range definition)
			if (!found) {
				// The fallback field carries only a name, a storage and a measure inferred from
				// storage. INT or REAL gives CONTINUOUS, and any other storage, null included,
				// gives DISCRETE. Role, labels and content stay unset.
				Field _field = new Field() {
					{
						final Storage fStorage = field.getStorage();
						if (fStorage == Storage.INT || fStorage == Storage.REAL) {
							this.measure = Measure.CONTINUOUS;
						} else {
							this.measure = Measure.DISCRETE;
						}
						this.name = field.getName();
						this.storage = fStorage;
					}
				};
				fieldsList.add(_field);
			}
		}

		/*
		 *   if the number of input models was one, then take the field formats
		 *   and field groups from this
		 */
		final DataModel fdm = (dataModels.size()==1)?dataModels.iterator().next():null;
		
		// With exactly one input model, its field formats and field groups are reused as they are
		// and the collected formats are ignored. With several models, the collected set is used
		// only when count is nonzero. With none, no field formats are set.
		final DataModel dm = new DataModel() {
			{
				if (fdm!=null) {
					this.fieldFormats = fdm.getFieldFormats();
					this.fieldGroups = fdm.getFieldGroups();
				} else {
					if (!_count.equals("0")) {
						this.fieldFormats = new FieldFormats() {
							{
								this.defaultNumberFormat = (String) XmlUtils.valueOrNull(_defaultNumFormat, String.class);
								this.defaultDateFormat = (String) XmlUtils.valueOrNull(_defaultDateFormat, String.class);
								this.defaultTimeFormat = (String) XmlUtils.valueOrNull(_defaultTimeFormat, String.class);
								this.defaultStringFormat = (String) XmlUtils.valueOrNull(_defaultStringFormat, String.class);
								this.numberFormats = _numberFormats;
								this.decoratedFormats = _decoratedFormats;
								this.dateFormats = _dateFormats;
								this.timeFormats = _timeFormats;
								this.stringFormats = _stringFormats;
							}
						};
					}
				}
				// Fields are added in the order fieldsList was built, which is the schema's order.
				this.fields = new Fields() {
					{
						for (final Field field : fieldsList) {
							this.addField(field);
						}
					}
				};
			}
		};

		return dm;
	}

	/**
	 * Appends "A" while the name equals any entry of existingNames, recursing after each append.
	 * For example, "F" checked against {"F", "FA", ""} becomes "FA" and then "FAA". Each step
	 * makes the name longer while the list stays fixed, so the recursion ends.
	 */
	private String getUniqueFieldFormatName(String currentName, String[] existingNames) {
		String newName = currentName;
		for (String name : existingNames) {
			if (currentName.equals(name)) {
				currentName += "A";
				newName = getUniqueFieldFormatName(currentName, existingNames);
				break;
			}
		}
		return newName;
	}

}
