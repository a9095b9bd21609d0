/*
 * Reads one layer field definition from JSON and compares fields by all four members. Invalid JSON
 * is logged and gives null instead of raising an error.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One attribute field of a layer: name, ESRI type (e.g. esriFieldTypeString), alias and length.
 */
public class Field implements JsonReader<Field> {
	private static final Logger log = Logger.getLogger(Field.class);

	protected String	name;
	protected String	type;
	protected String	alias;
	protected Integer	length;

	public Field() {
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAlias() {
		return alias;
	}

	public Integer getLength() {
		return length;
	}

	public int hashCode() {
		// Objects.hash tolerates null members. With all four null it gives 31^4 = 923521, and
		// equals below compares the same four members with Objects.equals, so the two stay
		// consistent.
		return java.util.Objects.hash(name, type, alias, length);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match: instances of different classes are never equal, even with the same
		// values.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Field other = (Field) obj;
		return java.util.Objects.equals(name, other.name) && java.util.Objects.equals(type, other.type)
				&& java.util.Objects.equals(alias, other.alias) && java.util.Objects.equals(length, other.length);
	}

	public String toString() {
		return "Field [name=" + name + ", type=" + type + ", alias=" + alias + ", length=" + length + "]";
	}

	public Field fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + Field.class.getSimpleName(), e);
			// Logs at WARN and returns null rather than throwing, matching the other nested
			// readers.
			return null;
		}

		if (jObject != null) {
			name = jObject.getString("name");
			type = jObject.getString("type");
			alias = jObject.getString("alias");
			// length is read with getInt, while the other three members are kept as strings.
			length = jObject.getInt("length");
		}
		return this;
	}
}
