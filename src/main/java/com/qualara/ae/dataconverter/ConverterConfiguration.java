package com.qualara.ae.dataconverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of record conversion, read from properties: timeZone, locale, trimWhitespace,
 * decimalSeparator, groupingSeparator, groupingUsed, defaultDateFormat, defaultTimeFormat,
 * defaultTimestampFormat, handleDatetime, and inputFormats (a map from field name to the properties of
 * its {@link InputFormat}). Booleans may be given as Boolean or as text.
 */
public class ConverterConfiguration {

	private final Properties properties;

	public ConverterConfiguration(Properties properties) {
		this.properties = properties != null ? properties : new Properties();
	}

	static Boolean toBoolean(Object value) {
		return value == null ? null : value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString().trim());
	}

	private String getString(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}

	public String getTimeZone() {
		return getString("timeZone");
	}

	public String getLocale() {
		return getString("locale");
	}

	public String getTrimWhitespace() {
		return getString("trimWhitespace");
	}

	public String getDecimalSeparator() {
		return getString("decimalSeparator");
	}

	public String getGroupingSeparator() {
		return getString("groupingSeparator");
	}

	public Boolean getGroupingUsed() {
		return toBoolean(properties.get("groupingUsed"));
	}

	public String getDefaultDateFormat() {
		return getString("defaultDateFormat");
	}

	public String getDefaultTimeFormat() {
		return getString("defaultTimeFormat");
	}

	public String getDefaultTimestampFormat() {
		return getString("defaultTimestampFormat");
	}

	public Boolean getHandleDatetime() {
		return toBoolean(properties.get("handleDatetime"));
	}

	/**
	 * @return the input format of each field named, empty when none
	 */
	public Map<String, InputFormat> getInputFormats() {
		Map<String, InputFormat> result = new HashMap<String, InputFormat>();
		Object formats = properties.get("inputFormats");
		if (formats instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) formats).entrySet()) {
				result.put(e.getKey().toString(), new InputFormat((Properties) e.getValue()));
			}
		}
		return result;
	}
}
