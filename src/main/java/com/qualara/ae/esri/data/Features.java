/*
 * Holds an ordered list of Feature objects read from a JSON array. fromJsonString takes each
 * element as text and parses it with a new Feature, dropping elements whose parse returns null, so
 * the list can be shorter than the array. Iteration runs over the internal list itself.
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

public class Features implements JsonReader<Features>, Iterable<Feature> {
	private static final Logger log = Logger.getLogger(Features.class);

	/**
	 * LinkedList keeps the array order.
	 */
	protected List<Feature> features = new LinkedList<Feature>();

	public Features() {
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Feature> iterator() {
		return features.iterator();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// List.hashCode depends on element order as well as on each Feature's hash.
		result = prime * result + ((features == null) ? 0 : features.hashCode());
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
		Features other = (Features) obj;
		if (features == null) {
			if (other.features != null)
				return false;
		} else if (!features.equals(other.features))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Features [features=" + features + "]";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.esri.JsonReader#fromJsonString(java.lang.String)
	 */
	public Features fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JArray jArray = null;
		try {
			// The top-level text must be a JSON array, not an object that holds one.
			jArray = deflater.deflateArray(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Erron on " + Features.class.getSimpleName(), e);
			return null;
		}

		if (jArray != null) {
			if (jArray.getSize() > 0) {
				for (int i = 0; i < jArray.getSize(); i++) {
					String featureStr = jArray.getString(i);
					Feature feature = (new Feature()).fromJsonString(featureStr);
					// Null results from empty or unparsable elements are skipped.
					if (feature != null)
						features.add(feature);
				}
			}
		}
		// Elements are appended, so parsing twice into one instance accumulates both arrays.
		return this;
	}

}
