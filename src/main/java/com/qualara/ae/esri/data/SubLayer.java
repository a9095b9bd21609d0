/*
 * Reads a sub layer's id and name from JSON and gives sub layers value equality on those two
 * members. Invalid text is logged and yields null.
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
 * A sub layer reference of a layer: its id and name.
 */
public class SubLayer implements JsonReader<SubLayer> {
	private static final Logger log = Logger.getLogger(SubLayer.class);

	protected Integer	id;
	protected String	name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int hashCode() {
		// Objects.hash combines id then name. For example, id 1 with a null name gives 31 * (31 *
		// 1 + 1) + 0 = 992.
		return java.util.Objects.hash(id, name);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SubLayer other = (SubLayer) obj;
		return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(name, other.name);
	}

	public String toString() {
		return "SubLayer [id=" + id + ", name=" + name + "]";
	}

	public SubLayer fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + SubLayer.class.getSimpleName(), e);
			// Returns null, not an exception, so a malformed entry does not abort the enclosing
			// parse.
			return null;
		}

		if (jObject != null) {
			id = jObject.getInt("id");
			name = jObject.getString("name");
		}
		return this;
	}
}
