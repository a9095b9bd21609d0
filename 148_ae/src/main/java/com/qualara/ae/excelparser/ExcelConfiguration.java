/*
 * Reads the Excel parser options once, in the constructor, from a Properties map into fields that
 * the getters then expose. Each option is looked up by its Property key, and an absent key keeps
 * the field's default. The worksheet and range options are checked and throw ParserException with
 * a localized message when invalid. Values are cast directly, so a key holding the wrong type
 * fails with ClassCastException instead.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodatadef.parser.DataParserDefMessages;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ExcelConfiguration {
	
	private boolean rangeFirstNonBlank = true;
	/**
	 * Stays -1 only when a worksheet name was given. The constructor sets 0 when the key is
	 * absent.
	 */
	private int worksheetIndex = -1;
	private String worksheetName = null;
	private boolean firstRowHeader = false;
	private String explicitRange = null;
	private String[] fieldOrder = null;
	private boolean stopOnBlankRow = false;
	private static final Logger log = LogManager.getLogger(ExcelConfiguration.class);
	private long startRecord = 0;
	/**
	 * Stays -1 unless the maxRecordsCount key is present.
	 */
	private long maxRecordsCount = -1;
	private boolean annotatedRecords= false;;

	ExcelConfiguration(final Properties properties) {
		if(log.isEnabled(Level.DEBUG))
			log.debug(properties);
		Object propertyValue = Property.RANGE_FIRST_NON_BLANK.from(properties);
		if (propertyValue != null)
			this.rangeFirstNonBlank = (boolean) propertyValue;
		
		propertyValue = Property.WORKSHEET.from(properties);
		if (propertyValue != null) {
			// Example: 2 selects index 2 and leaves the name null. -1 throws
			// INVALID_WORKSHEET_INDEX.
			if (propertyValue instanceof Number) {
				this.worksheetIndex = ((Number) propertyValue).intValue();
				if (this.worksheetIndex < 0) {
					if(log.isEnabled(Level.ERROR))
						log.error("Invalid worksheet index");
					throw new ParserException(
							new LocMsg(
									DataParserDefMessages.INVALID_WORKSHEET_INDEX,
									new Object[] { propertyValue.toString() }));
				}
			} else if (propertyValue instanceof String) {
				// A non-empty name wins and resets the index to -1. An empty string throws
				// INVALID_WORKSHEET_NAME, and any other type throws INVALID_WORKSHEET.
				String name = (String) propertyValue.toString();
				if (name.length() > 0) {
					this.worksheetName = name;
					this.worksheetIndex = -1;
				} else {
					if(log.isEnabled(Level.ERROR))
						log.error("Invalid worksheet name");
					throw new ParserException(
							new LocMsg(
									DataParserDefMessages.INVALID_WORKSHEET_NAME,
									new Object[] { propertyValue.toString() }));
				}
			} else {
				if(log.isEnabled(Level.ERROR))
					log.error("Unknown worksheet");
				throw new ParserException(
						new LocMsg(DataParserDefMessages.INVALID_WORKSHEET,
								new Object[] { propertyValue.toString() }));
			}
		} else {
			this.worksheetIndex = 0;
		} 
		
		propertyValue = Property.FIRST_ROW_HEADER.from(properties);
		if (propertyValue != null)
			this.firstRowHeader = (boolean) propertyValue;
		
		propertyValue = Property.EXPLICIT_RANGE.from(properties);
		if (propertyValue != null) {
			// Only the presence of a colon is checked. "A1:C10" is kept trimmed, while "A1" or a
			// blank string throws INVALID_RANGE.
			String range = ((String) propertyValue).trim();
			if (range.length() > 0) {
				if (range.indexOf(':') != -1)
					this.explicitRange = range;
				else {
					if(log.isEnabled(Level.ERROR))
						log.error("Invalid range");
					throw new ParserException(
							new LocMsg(DataParserDefMessages.INVALID_RANGE,
									new Object[] { propertyValue.toString() }));
				}
			} else {
				if(log.isEnabled(Level.ERROR))
					log.error("Invalid range");
				throw new ParserException(
						new LocMsg(DataParserDefMessages.INVALID_RANGE,
								new Object[] { propertyValue.toString() }));
			} 
		}
		
		propertyValue = Property.STOP_ON_BLANK_ROW.from(properties);
		if (propertyValue != null) {
			this.stopOnBlankRow = (boolean) propertyValue;
		}
		
		@SuppressWarnings("unchecked")
		List<Properties> pl = (List<Properties>) Property.FIELD_ORDER.from(properties);
		// An empty list leaves fieldOrder null, the same as when the key is absent.
		if (pl != null && pl.size() > 0)
			this.fieldOrder = (String[]) pl.toArray(new String[0]);
		
		propertyValue = Property.START_RECORD.from(properties);
		if (propertyValue != null)
			this.startRecord = ((Number) propertyValue).longValue();
		
		propertyValue = Property.MAX_RECORDS_COUNT.from(properties);
		if (propertyValue != null)
			this.maxRecordsCount = ((Number) propertyValue).longValue();
		
		propertyValue = Property.ANNOTATED_RECORDS.from(properties);
		if (propertyValue != null)
			this.annotatedRecords = (boolean) propertyValue;
	}

	boolean isExplicitRange() {
		return explicitRange != null;
	}

	/**
	 * Every path through the constructor either sets a non-negative index, sets a name or throws.
	 * So this is true for any constructed instance.
	 */
	boolean isWorksheet() {
		return worksheetIndex != -1 || worksheetName != null;
	}

	boolean isRangeFirstNonBlank() {
		return rangeFirstNonBlank;
	}

	int getWorksheetIndex() {
		return worksheetIndex;
	}

	String getWorksheetName() {
		return worksheetName;
	}

	boolean isFirstRowHeader() {
		return firstRowHeader;
	}

	String getExplicitRange() {
		return explicitRange;
	}

	boolean isStopOnBlankRow() {
		return stopOnBlankRow;
	}

	String[] getFieldOrder() {
		return fieldOrder;
	}
	
	long getMaxRecordsCount(){
		return maxRecordsCount;
	}
	
	long getStartRecord(){
		return startRecord;
	}
	
	boolean isAnnotatedRecords(){
		return annotatedRecords;
	}

	/**
	 * Maps each option to the key it is stored under in the Properties map. toString returns that
	 * key.
	 */
	public enum Property {
		RANGE_FIRST_NON_BLANK("rangeFirstNonBlank"), //$NON-NLS-1$
		WORKSHEET("worksheet"), //$NON-NLS-1$
		FIRST_ROW_HEADER("hasHeader"), //$NON-NLS-1$
		EXPLICIT_RANGE("explicitRange"), //$NON-NLS-1$
		STOP_ON_BLANK_ROW("stopOnBlankRow"), //$NON-NLS-1$
		FIELD_ORDER("fieldOrder"), //$NON-NLS-1$
		START_RECORD("startRecord"), //$NON-NLS-1$
		MAX_RECORDS_COUNT("maxRecordsCount"),
		ANNOTATED_RECORDS("annotatedRecords");

		private String value = null;

		Property(String value) {
			this.value = value;
		}

		/**
		 * A null map yields null, which the constructor treats as an absent option.
		 */
		public Object from(Properties p) {
			return p == null ? null : p.get(value);
		}

		/**
		 * Skips a null map or value, which also avoids the NullPointerException that Properties
		 * throws on a null value.
		 */
		public void put(Properties p, Object o) {
			if (p != null && o != null)
				p.put(value, o);
		}

		@Override
		public String toString() {
			return value;
		}

	}
}
