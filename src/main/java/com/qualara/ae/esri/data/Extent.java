/*
 * Holds a rectangle given by xmin, ymin, xmax and ymax plus its spatial reference, read from a
 * JSON object by fromJsonString. The four bounds are read as doubles, and the spatialReference
 * value is passed back as JSON text to a new SpatialReference reader. Empty or unparsable input
 * returns null rather than throwing, which leaves the owning object's extent field null.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Extent implements JsonReader<Extent> {
	private static final Logger log = Logger.getLogger(Extent.class);

	/**
	 * Stored exactly as read, with no check that a minimum is below its maximum; null until
	 * fromJsonString assigns them.
	 */
	protected Double				xmin;
	protected Double				ymin;
	protected Double				xmax;
	protected Double				ymax;
	protected SpatialReference		spatialReference;

	/**
	 * Readers create an empty instance and fill it with fromJsonString.
	 */
	public Extent() {
	}

	public Double getXmin() {
		return xmin;
	}

	public Double getYmin() {
		return ymin;
	}

	public Double getXmax() {
		return xmax;
	}

	public Double getYmax() {
		return ymax;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Fields fold in alphabetical order, the same set equals compares; a null field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
		result = prime * result + ((xmax == null) ? 0 : xmax.hashCode());
		result = prime * result + ((xmin == null) ? 0 : xmin.hashCode());
		result = prime * result + ((ymax == null) ? 0 : ymax.hashCode());
		result = prime * result + ((ymin == null) ? 0 : ymin.hashCode());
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
		Extent other = (Extent) obj;
		if (spatialReference == null) {
			if (other.spatialReference != null)
				return false;
		} else if (!spatialReference.equals(other.spatialReference))
			return false;
		// Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
		if (xmax == null) {
			if (other.xmax != null)
				return false;
		} else if (!xmax.equals(other.xmax))
			return false;
		if (xmin == null) {
			if (other.xmin != null)
				return false;
		} else if (!xmin.equals(other.xmin))
			return false;
		if (ymax == null) {
			if (other.ymax != null)
				return false;
		} else if (!ymax.equals(other.ymax))
			return false;
		if (ymin == null) {
			if (other.ymin != null)
				return false;
		} else if (!ymin.equals(other.ymin))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Extent [xmin=" + xmin + ", ymin=" + ymin + ", xmax=" + xmax + ", ymax=" + ymax + ", spatialReference=" + spatialReference + "]";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.esri.JsonReader#fromJsonString(java.lang.String)
	 */
	public Extent fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JObject jObject = null;
		try {
			jObject = deflater.deflateObject(new StringReader(json));
		} catch (Exception e) {
			// The parse error is logged and swallowed; the caller only sees null.
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + Extent.class.getSimpleName(), e);
			return null;
		}

		if (jObject != null) {
			xmin = jObject.getDouble("xmin");
			ymin = jObject.getDouble("ymin");
			xmax = jObject.getDouble("xmax");
			ymax = jObject.getDouble("ymax");
			spatialReference = (new SpatialReference()).fromJsonString(jObject.getString("spatialReference"));
		}
		// Returns this so creation and parsing chain in one expression.
		return this;
	}

}
