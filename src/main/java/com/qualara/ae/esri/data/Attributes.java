/*
 * Keeps the fields of one JSON object as name/value strings. fromJsonString parses the text and
 * stores each named field as read through getString, and iteration yields the entries in the order
 * they were stored.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Attributes implements JsonReader<Attributes>, Iterable<Map.Entry<String, String>> {
	private static final Logger log = Logger.getLogger(Attributes.class);
	/**
	 * LinkedHashMap keeps insertion order; a repeated name replaces the value but keeps its first
	 * position.
	 */
	private Map<String, String> values = new LinkedHashMap<String, String>();

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Map.Entry<String, String>> iterator() {
		return values.entrySet().iterator();
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public Attributes fromJsonString(String json) {
		// Empty text, a parse failure and an object with no fields all return null, so an object
		// without fields never becomes an empty Attributes.
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JObject jObject = null;
		try {
			jObject = deflater.deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + Attributes.class.getSimpleName(), e);
			return null;
		}

		if (jObject != null) {
			Iterable<String> iterable = jObject.getFields();
			if (iterable == null)
				return null;

			Iterator<String> iterator = iterable.iterator();
			if (iterator == null || !iterator.hasNext())
				return null;

			while (iterator.hasNext()) {
				String name = iterator.next();
				// Fields with an empty name are skipped rather than stored.
				if (StringUtils.isEmpty(name))
					continue;

				String value = jObject.getString(name);
				values.put(name, value);
			}
		}

		return this;
	}

}
