/*
 * Parses the JSON description of one map-service layer into this object, filling scalar members in
 * place and delegating extent, fields and sub layers to their own readers. fromJsonString returns
 * the receiver itself, so parsing into an already filled instance replaces its members. Only the
 * top-level text is checked strictly: unreadable JSON raises a localized error here, while each
 * nested reader decides for itself how it handles a malformed part.
 */
package com.qualara.ae.esri;

import com.qualara.ae.esri.data.Extent;
import com.qualara.ae.esri.data.Fields;
import com.qualara.ae.esri.data.SubLayers;
import com.qualara.ae.esri.i18n.Messages;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Metadata of one layer of a map service: id, name, type, geometry type, display field, extent,
 * fields and sub layers. Members stay null when their key is absent.
 */
public class LayerMetaData implements JsonReader<LayerMetaData> {
	private static final Logger log = Logger.getLogger(LayerMetaData.class);

	protected Integer	id;
	protected String	name;
	protected String	type;
	protected String	geometryType;
	protected String	displayField;
	protected Extent	extent;
	protected Fields	fields;
	protected SubLayers	subLayers;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getGeometryType() {
		return geometryType;
	}

	public String getDisplayField() {
		return displayField;
	}

	public Extent getExtent() {
		return extent;
	}

	public Fields getFields() {
		return fields;
	}

	public SubLayers getSubLayers() {
		return subLayers;
	}

	public String toString() {
		return "LayerMetaData [id=" + id + ", name=" + name + ", type=" + type + ", geometryType=" + geometryType + ", displayField="
				+ displayField + ", extent=" + extent + ", fields=" + fields + ", subLayers=" + subLayers + "]";
	}

	/**
	 * Null or empty input returns null; invalid JSON raises MAPSERVICES_JSON_INVALID.
	 */
	public LayerMetaData fromJsonString(String json) {
		// Empty input is not an error: the result is null, not a half-filled object, so callers
		// must check before using the getters.
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			// Any exception from the deflater is logged at WARN and turned into
			// MAPSERVICES_JSON_INVALID. The cause is not attached to the thrown exception.
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + LayerMetaData.class.getSimpleName(), e);
			throw new LocException(Messages.MAPSERVICES_JSON_INVALID);
		}

		// If parsing produced no object, earlier member values remain and the receiver is returned
		// unchanged.
		if (jObject != null) {
			id = jObject.getInt("id");
			name = jObject.getString("name");
			type = jObject.getString("type");
			geometryType = jObject.getString("geometryType");
			displayField = jObject.getString("displayField");
			// The nested readers receive the raw text getString returns for each key and build
			// fresh objects every call.
			extent = (new Extent()).fromJsonString(jObject.getString("extent"));
			fields = (new Fields()).fromJsonString(jObject.getString("fields"));
			subLayers = (new SubLayers()).fromJsonString(jObject.getString("subLayers"));
		}
		return this;
	}
}
