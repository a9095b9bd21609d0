/*
 * Reads a spatial reference from JSON and compares it by wkid, latestWkid and wkt together. A
 * parse failure is logged and produces null, so an enclosing reader simply gets no spatial
 * reference.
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
 * Coordinate system of a map service or extent: its well-known id and, when given, its WKT text.
 */
public class SpatialReference implements JsonReader<SpatialReference> {
	private static final Logger log = Logger.getLogger(SpatialReference.class);

	protected Integer	wkid;
	protected Integer	latestWkid;
	protected String	wkt;

	public SpatialReference() {
	}

	public Integer getWkid() {
		return wkid;
	}

	public Integer getLatestWkid() {
		return latestWkid;
	}

	public String getWkt() {
		return wkt;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing uses the order latestWkid, wkid, wkt, which differs from the order in equals but
		// covers the same members, so equal objects hash alike. With all three null the result is
		// 31^3 = 29791.
		result = prime * result + ((latestWkid == null) ? 0 : latestWkid.hashCode());
		result = prime * result + ((wkid == null) ? 0 : wkid.hashCode());
		result = prime * result + ((wkt == null) ? 0 : wkt.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SpatialReference other = (SpatialReference) obj;
		// All three members must match, with null equal only to null. Two references with the same
		// wkid but different wkt are therefore unequal.
		return (wkid == null ? other.wkid == null : wkid.equals(other.wkid))
				&& (latestWkid == null ? other.latestWkid == null : latestWkid.equals(other.latestWkid))
				&& (wkt == null ? other.wkt == null : wkt.equals(other.wkt));
	}

	public String toString() {
		return "SpatialReference [wkid=" + wkid + ", latestWkid=" + latestWkid + ", wkt=" + wkt + "]";
	}

	public SpatialReference fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + SpatialReference.class.getSimpleName(), e);
			// Malformed text yields null here instead of an exception.
			return null;
		}

		if (jObject != null) {
			// Each key is read independently, so either id may be set while the other stays null.
			wkid = jObject.getInt("wkid");
			latestWkid = jObject.getInt("latestWkid");
			wkt = jObject.getString("wkt");
		}
		return this;
	}
}
