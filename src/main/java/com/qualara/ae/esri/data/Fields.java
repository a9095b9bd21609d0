/*
 * Collects Field definitions in order, either from code or from JSON. In code, the varargs
 * constructor and the add methods append fields and return this for chaining. fromJsonString
 * instead parses a JSON array, turning each element into a new Field. equals and hashCode compare
 * the lists element by element in order.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JArray;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Fields implements JsonReader<Fields>, Iterable<Field> {
	private static final Logger log = Logger.getLogger(Fields.class);

	/**
	 * Final, so the list itself is never replaced; every path only appends to it.
	 */
	private final List<Field> fields = new LinkedList<Field>();

	/**
	 * A null varargs array is ignored, but null elements inside it are added as they are; only
	 * addField drops a null.
	 */
	public Fields(Field... newFields) {
		if (newFields != null) {
			for (Field field : newFields)
				fields.add(field);
		}
	}

	public Fields addFields(Field... newFields) {
		if (newFields != null) {
			for (Field field : newFields)
				fields.add(field);
		}
		return this;
	}

	public Fields addField(Field field) {
		if (field != null)
			fields.add(field);
		return this;
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Field> iterator() {
		return fields.iterator();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fields == null) ? 0 : fields.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Fields other = (Fields) obj;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Fields [fields=" + fields + "]";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.esri.JsonReader#fromJsonString(java.lang.String)
	 */
	public Fields fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JArray jArray = null;
		try {
			// The text must be a top-level JSON array; a parse failure is logged and yields null.
			jArray = deflater.deflateArray(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Erron on " + Fields.class.getSimpleName(), e);
			return null;
		}

		if (jArray != null) {
			if (jArray.getSize() > 0) {
				for (int i = 0; i < jArray.getSize(); i++) {
					Field field = (new Field()).fromJsonString(jArray.getString(i));
					// The parse result is added without a null check, so an empty or unparsable
					// element leaves a null entry in the list, unlike Features.
					fields.add(field);
				}
			}
		}
		// Parsed fields are appended after any added earlier.
		return this;
	}

}
