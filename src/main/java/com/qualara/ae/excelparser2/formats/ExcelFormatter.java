package com.qualara.ae.excelparser2.formats;

import com.qualara.ae.excelparser2.formats.dates.ExcelDateFormatKey;
import com.qualara.ae.excelparser2.formats.dates.ExcelDateFormatQuirks;
import com.qualara.utilities.strings.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Utility class to get the cell data as string. 
 */
public class ExcelFormatter {

	/*
	 * These pre-defined dates has to be overridden in order to have an 
	 * accurate date serialization in the records.
	 */
	private Map<ExcelDateFormatKey, SimpleDateFormat> dateFormats = new HashMap<>();
	
	private ExcelDateFormatQuirks dateFormatQuirks = new ExcelDateFormatQuirks();
	
	private DataFormatter dataFormatter = null;
	
	private static final double EPSILON = 1e-16;
	
	public ExcelFormatter(DataFormatter dataFormatter) {
		// Built-in formats 14 and 22 are rendered with a four-digit year and two-digit month and
		// day. SimpleDateFormat is not thread-safe, so one instance must not format on several
		// threads at once.
		dateFormats.put(new ExcelDateFormatKey(14, "m/d/yy"), new SimpleDateFormat("MM/dd/yyyy"));
		dateFormats.put(new ExcelDateFormatKey(22, "m/d/yy h:mm"), new SimpleDateFormat("MM/dd/yyyy h:mm"));
		this.dataFormatter = dataFormatter;
	}

	public String formatCellValue(
			double doubleValue, 
			int formatIndex, 
			String formatString) {
		
		String result = null;
		
		if((DateUtil.isValidExcelDate(doubleValue)) 
				&& (!StringUtils.isEmpty(formatString))) {
			
			if(DateUtil.isADateFormat(formatIndex, formatString) 
					/*
					 * Formats with "[DBNum" (e.g. Korean dates) are not 
					 * handled as regular dates.
					 */
					&& (!formatString.contains("[DBNum"))) {

				/*
				 * Try to format value with one of the pre-defined date formats.
				 */
				result = formatDate(dateFormats.get(new ExcelDateFormatKey(formatIndex, formatString)), doubleValue);
				if(result == null) {
					/*
					 * No pre-defined format, fall back to the POI formatter.
					 */
					result = dataFormatter.formatRawCellContents(doubleValue, formatIndex, formatString);
				}
			}else{
				// Formats POI does not treat as dates, DBNum ones included, may still be dates
				// through the quirks table. A null result falls through to plain number output.
				result = formatDate(dateFormatQuirks.getDateFormat(formatString), doubleValue);
			}
		}
		if(result == null) {
			// Whole values print without a fraction: 42.0 gives "42", 2.5 gives "2.5", and 1e19
			// lies beyond the long range and gives "1.0E19".
			if(isLong(doubleValue)) {
				result = Long.toString((long)doubleValue);
			}else{
				result = Double.toString(doubleValue);
			}
		}
		return result;
	}

	private String formatDate(SimpleDateFormat dateFormat, double doubleValue) {
		
		String result = null;
		
		if(dateFormat != null) {
			Date date = DateUtil.getJavaDate(doubleValue);
			result = dateFormat.format(date);
		}
		return result;
	}

	private boolean isLong(double value) {
		
		// Magnitudes below 1e-16 count as whole, so 1e-17 prints as "0". At 1 and above any
		// fraction a double can hold exceeds EPSILON, so the test is exact there. NaN fails the
		// final comparison and prints as "NaN".
		value = Math.abs(value);
		if (value > Long.MAX_VALUE || value < Long.MIN_VALUE) {
			return false;
		}
		long longPart = (long) value;
		return value - longPart < EPSILON;
	}
}
