/*
 * Parses the JSON of a layer query answer into this object. Scalar keys are read directly, and the
 * nested spatialReference, fields and features texts go to their own readers. fromJsonString fills
 * and returns the same instance, so a second successful call overwrites the members of the first.
 * Malformed top-level text raises a localized error. SpatialReference instead returns null for
 * text it cannot parse, so a bad nested spatial reference leaves that member null rather than
 * failing the whole parse.
 */
package com.qualara.ae.esri;

import com.qualara.ae.esri.data.Features;
import com.qualara.ae.esri.data.Fields;
import com.qualara.ae.esri.data.SpatialReference;
import com.qualara.ae.esri.i18n.Messages;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A feature set, as a layer query returns it: the object id field, geometry type, spatial reference,
 * fields and features. Members stay null when their key is absent.
 */
public class LayerData implements JsonReader<LayerData> {
	private static final Logger log = Logger.getLogger(LayerData.class);

	protected String			objectIdFieldName;
	protected String			displayFieldName;
	protected String			geometryType;
	protected SpatialReference	spatialReference;
	protected Fields			fields;
	protected Features			features;

	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public String getGeometryType() {
		return geometryType;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Fields getFields() {
		return fields;
	}

	public Features getFeatures() {
		return features;
	}

	public String toString() {
		return "LayerData [objectIdFieldName=" + objectIdFieldName + ", geometryType=" + geometryType + ", spatialReference="
				+ spatialReference + ", fields=" + fields + ", features=" + features + "]";
	}

	/**
	 * Null or empty input returns null; invalid JSON raises MAPSERVICES_JSON_INVALID.
	 */
	public LayerData fromJsonString(String json) {
		// Returning null here rather than this means callers must null-check the result, even
		// though the method otherwise returns its receiver.
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			// A fresh deflater is used per call. Any failure, not only a syntax error, is logged
			// at WARN and replaced by MAPSERVICES_JSON_INVALID, so the original exception appears
			// only in the log.
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + LayerData.class.getSimpleName(), e);
			throw new LocException(Messages.MAPSERVICES_JSON_INVALID);
		}

		// When the deflater yields no object, the members keep whatever values they had and this
		// is still returned.
		if (jObject != null) {
			objectIdFieldName = jObject.getString("objectIdFieldName");
			displayFieldName = jObject.getString("displayFieldName");
			geometryType = jObject.getString("geometryType");
			// Each nested value is passed on as the string getString gives for its key, and that
			// reader parses it independently.
			spatialReference = (new SpatialReference()).fromJsonString(jObject.getString("spatialReference"));
			fields = (new Fields()).fromJsonString(jObject.getString("fields"));
			features = (new Features()).fromJsonString(jObject.getString("features"));
		}
		return this;
	}
}
