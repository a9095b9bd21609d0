/*
 * Parses one feature's JSON into its attributes and geometry by handing each nested text to its
 * own reader, and gives features value equality. Unlike the layer-level readers, a malformed
 * feature is logged and turned into a null result rather than an exception.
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
 * One feature: its attribute values and its geometry. Either stays null when its key is absent.
 */
public class Feature implements JsonReader<Feature> {
	private static final Logger log = Logger.getLogger(Feature.class);

	protected Attributes	attributes;
	protected Geometry		geometry;

	public Feature() {
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Member hashes are combined with the usual multiplier 31. With both members null the result
	 * is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result + ((geometry == null) ? 0 : geometry.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass comparison means a subclass instance never equals a plain Feature, unlike
		// Point, whose equals uses instanceof.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Feature other = (Feature) obj;
		return (attributes == null ? other.attributes == null : attributes.equals(other.attributes))
				&& (geometry == null ? other.geometry == null : geometry.equals(other.geometry));
	}

	public String toString() {
		return "Feature [attributes=" + attributes + ", geometry=" + geometry + "]";
	}

	public Feature fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + Feature.class.getSimpleName(), e);
			// Yields null, the same result as empty input, so callers cannot tell malformed text
			// from missing text.
			return null;
		}

		if (jObject != null) {
			attributes = (new Attributes()).fromJsonString(jObject.getString("attributes"));
			geometry = (new Geometry()).fromJsonString(jObject.getString("geometry"));
		}
		// The receiver is returned filled, even when both nested texts were absent.
		return this;
	}
}
