/*
 * Reads a map-service description from JSON text into a mutable holder whose getters expose the
 * result. fromJsonString logs the raw text and parses it into a JObject. It copies the scalar keys
 * straight into fields and hands the layers, spatialReference, initialExtent and fullExtent
 * values, as JSON text, to fresh Layers, SpatialReference and Extent readers. Every field is null
 * until fromJsonString runs, so it must be called before the getters mean anything. equals and
 * hashCode cover the same fourteen fields and treat nulls as values, so two instances read from
 * identical JSON compare equal when the nested types' equals agree.
 */
package com.qualara.ae.esri;

import com.qualara.ae.esri.data.Extent;
import com.qualara.ae.esri.data.Layers;
import com.qualara.ae.esri.data.SpatialReference;
import com.qualara.ae.esri.i18n.Messages;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServicesMetaData implements JsonReader<ServicesMetaData> {
	private static final Logger log = Logger.getLogger(ServicesMetaData.class);
	protected String		currentVersion;
	protected String		serviceDescription;
	protected String		mapName;
	protected String		description;
	protected String		copyrightText;
	/**
	 * Boxed so the flag can stay null before fromJsonString assigns it; the same holds for the
	 * other Boolean, Double and Integer fields.
	 */
	protected Boolean		supportsDynamicLayers;
	protected Layers		layers;
	protected Boolean		singleFusedMapCache;
	protected SpatialReference spatialReference;
	/**
	 * Filled from the JSON key initialExtent; the field and its getter use the shorter name.
	 */
	protected Extent		initExtent;
	protected Extent		fullExtent;
	protected Double		minScale;
	protected Double		maxScale;
	protected Integer		maxRecordCount;

	public String getCurrentVersion() {
		return currentVersion;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public String getMapName() {
		return mapName;
	}

	public String getDescription() {
		return description;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public Boolean isSupportsDynamicLayers() {
		return supportsDynamicLayers;
	}

	public Layers getLayers() {
		return layers;
	}

	public Boolean isSingleFusedMapCache() {
		return singleFusedMapCache;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Extent getInitExtent() {
		return initExtent;
	}

	public Extent getFullExtent() {
		return fullExtent;
	}

	public Double getMinScale() {
		return minScale;
	}

	public Double getMaxScale() {
		return maxScale;
	}

	public Integer getMaxRecordCount() {
		return maxRecordCount;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Folds each field into a running value with the multiplier 31, a null field adding 0; it
		// covers exactly the fields equals compares, so equal objects get equal hashes, and int
		// overflow simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((copyrightText == null) ? 0 : copyrightText.hashCode());
		result = prime * result + ((currentVersion == null) ? 0 : currentVersion.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((fullExtent == null) ? 0 : fullExtent.hashCode());
		result = prime * result + ((initExtent == null) ? 0 : initExtent.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		result = prime * result + ((mapName == null) ? 0 : mapName.hashCode());
		result = prime * result + ((maxRecordCount == null) ? 0 : maxRecordCount.hashCode());
		result = prime * result + ((maxScale == null) ? 0 : maxScale.hashCode());
		result = prime * result + ((minScale == null) ? 0 : minScale.hashCode());
		result = prime * result + ((serviceDescription == null) ? 0 : serviceDescription.hashCode());
		result = prime * result + ((singleFusedMapCache == null) ? 0 : singleFusedMapCache.hashCode());
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
		result = prime * result + ((supportsDynamicLayers == null) ? 0 : supportsDynamicLayers.hashCode());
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
		// Comparing runtime classes rather than using instanceof means a subclass instance never
		// equals a ServicesMetaData, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		ServicesMetaData other = (ServicesMetaData) obj;
		// Each block below treats two nulls as equal and otherwise defers to the field type's
		// equals.
		if (copyrightText == null) {
			if (other.copyrightText != null)
				return false;
		} else if (!copyrightText.equals(other.copyrightText))
			return false;
		if (currentVersion == null) {
			if (other.currentVersion != null)
				return false;
		} else if (!currentVersion.equals(other.currentVersion))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (fullExtent == null) {
			if (other.fullExtent != null)
				return false;
		} else if (!fullExtent.equals(other.fullExtent))
			return false;
		if (initExtent == null) {
			if (other.initExtent != null)
				return false;
		} else if (!initExtent.equals(other.initExtent))
			return false;
		if (layers == null) {
			if (other.layers != null)
				return false;
		} else if (!layers.equals(other.layers))
			return false;
		if (mapName == null) {
			if (other.mapName != null)
				return false;
		} else if (!mapName.equals(other.mapName))
			return false;
		if (maxRecordCount == null) {
			if (other.maxRecordCount != null)
				return false;
		} else if (!maxRecordCount.equals(other.maxRecordCount))
			return false;
		if (maxScale == null) {
			if (other.maxScale != null)
				return false;
		} else if (!maxScale.equals(other.maxScale))
			return false;
		if (minScale == null) {
			if (other.minScale != null)
				return false;
		} else if (!minScale.equals(other.minScale))
			return false;
		if (serviceDescription == null) {
			if (other.serviceDescription != null)
				return false;
		} else if (!serviceDescription.equals(other.serviceDescription))
			return false;
		if (singleFusedMapCache == null) {
			if (other.singleFusedMapCache != null)
				return false;
		} else if (!singleFusedMapCache.equals(other.singleFusedMapCache))
			return false;
		if (spatialReference == null) {
			if (other.spatialReference != null)
				return false;
		} else if (!spatialReference.equals(other.spatialReference))
			return false;
		if (supportsDynamicLayers == null) {
			if (other.supportsDynamicLayers != null)
				return false;
		} else if (!supportsDynamicLayers.equals(other.supportsDynamicLayers))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Nested layers, spatial reference and extents appear through their own toString.
		return "ServicesMetaData [currentVersion=" + currentVersion + ", serviceDescription=" + serviceDescription + ", mapName=" + mapName
				+ ", description=" + description + ", copyrightText=" + copyrightText + ", supportsDynamicLayers=" + supportsDynamicLayers
				+ ", layers=" + layers + ", singleFusedMapCache=" + singleFusedMapCache + ", spatialReference=" + spatialReference + ", initExtent="
				+ initExtent + ", fullExtent=" + fullExtent + ", minScale=" + minScale + ", maxScale=" + maxScale + ", maxRecordCount=" + maxRecordCount
				+ "]";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.esri.JsonReader#fromJsonString(java.lang.String)
	 */
	public ServicesMetaData fromJsonString(String json) {
		// Logged before the empty check, so even empty or malformed input reaches the log when
		// INFO is enabled.
		if (log.isEnabledFor(Level.INFO))
			log.info(json);
		// Empty input returns null instead of this and leaves every field as it was.
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JObject jObject = null;
		try {
			jObject = deflater.deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Erron on " + ServicesMetaData.class.getSimpleName(), e);
			// Unlike the nested readers, which log and return null on a parse failure, this one
			// throws a localized LocException. A malformed top-level document is therefore an
			// error, while a malformed nested value only leaves its field null.
			throw new LocException(Messages.MAPSERVICES_JSON_INVALID);
		}

		// If parsing yields no object, the method still returns this with the fields unchanged.
		if (jObject != null) {
			currentVersion = jObject.getString("currentVersion");
			serviceDescription = jObject.getString("serviceDescription");
			mapName = jObject.getString("mapName");
			description = jObject.getString("description");
			copyrightText = jObject.getString("copyrightText");
			supportsDynamicLayers = jObject.getBoolean("supportsDynamicLayers");
			singleFusedMapCache = jObject.getBoolean("singleFusedMapCache");
			// Nested objects are fetched back as JSON text and re-parsed by a new reader; a reader
			// that returns null for empty or unparsable text leaves the field null.
			layers = (new Layers()).fromJsonString(jObject.getString("layers"));
			spatialReference = (new SpatialReference()).fromJsonString(jObject.getString("spatialReference"));
			initExtent = (new Extent()).fromJsonString(jObject.getString("initialExtent"));
			fullExtent = (new Extent()).fromJsonString(jObject.getString("fullExtent"));
			maxScale = jObject.getDouble("maxScale");
			minScale = jObject.getDouble("minScale");
			maxRecordCount = jObject.getInt("maxRecordCount");
		}
		// Returning this lets callers write new ServicesMetaData().fromJsonString(json); calling
		// it again on the same instance reassigns every field.
		return this;
	}

}
