package com.qualara.ae.dataconverter;

import com.qualara.datamodel.Storage;

import java.util.Collection;
import java.util.Properties;

/**
 * How the text of one field is read: the storage its formats are for, its number separators and its
 * date/time formats. Built from properties with the keys storage, decimalSeparator, groupingSeparator,
 * groupingUsed and formats (a collection or an array of strings, or one string).
 */
public class InputFormat {

	private final Storage storage;
	private final String decimalSeparator;
	private final String groupingSeparator;
	private final Boolean groupingUsed;
	private final String[] formats;

	public InputFormat(Properties properties) {
		Object storage = properties.get("storage");
		this.storage = storage instanceof Storage ? (Storage) storage : Storage.fromXml((String) storage);
		this.decimalSeparator = (String) properties.get("decimalSeparator");
		this.groupingSeparator = (String) properties.get("groupingSeparator");
		this.groupingUsed = ConverterConfiguration.toBoolean(properties.get("groupingUsed"));
		Object formats = properties.get("formats");
		if (formats instanceof Collection) {
			this.formats = ((Collection<?>) formats).toArray(new String[0]);
		} else if (formats instanceof String[]) {
			this.formats = (String[]) formats;
		} else {
			this.formats = formats == null ? new String[0] : new String[] { (String) formats };
		}
	}

	public Storage getStorage() {
		return storage;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public String getGroupingSeparator() {
		return groupingSeparator;
	}

	public Boolean getGroupingUsed() {
		return groupingUsed;
	}

	/** @return the formats, never null */
	public String[] getFormats() {
		return formats;
	}
}
