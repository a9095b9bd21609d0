/*
 * Holds a list of SubLayer objects parsed from the text of a JSON array, handing each element's
 * string to a fresh SubLayer. Unlike Layers, each parse of a non-empty array builds a new list and
 * replaces the old one, and the list stays null until that happens. Iteration copes with the null
 * list by yielding nothing.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JArray;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SubLayers implements JsonReader<SubLayers>, Iterable<SubLayer>{

	private static final Logger log = Logger.getLogger(SubLayers.class);

	/**
	 * Null until fromJsonString sees a non-empty array; equals and hashCode treat this null as
	 * different from any filled list.
	 */
	protected List<SubLayer> subLayers;

	/**
	 * Falls back to an empty iterator so for-each loops work on an instance that was never filled
	 * or was parsed from an empty array.
	 */
	@Override
	public Iterator<SubLayer> iterator() {
		if(this.subLayers != null){
			return subLayers.iterator();
		}
		return Collections.<SubLayer>emptyIterator();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subLayers == null) ? 0 : subLayers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SubLayers other = (SubLayers) obj;
		if (subLayers == null) {
			if (other.subLayers != null)
				return false;
		} else if (!subLayers.equals(other.subLayers))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SubLayers [subLayers=" + subLayers + "]";
	}

	/**
	 * Returns null for text that StringUtils.isEmpty accepts or when the parser throws, and leaves
	 * the current list as it was.
	 */
	@Override
	public SubLayers fromJsonString(String json) {
		if(StringUtils.isEmpty(json)){
			return null;
		}

		JsonDeflater deflater = new JsonDeflater();
		JArray jArray = null;
		try {
			jArray = deflater.deflateArray(new StringReader(json));
		} catch (Exception e) {
			if(log.isEnabledFor(Level.WARN)){
				log.warn("Erron on Layers", e);
			}

			return null;
		}


		// An empty or null array keeps the previous list (or null) instead of clearing it; entries
		// whose SubLayer parse yields null are left out.
		if(jArray != null && jArray.getSize() > 0){
			this.subLayers = new ArrayList<SubLayer>();
			for(int i=0; i<jArray.getSize(); i++){
				SubLayer subLayer = new SubLayer().fromJsonString(jArray.getString(i));
				if(subLayer != null){
					this.subLayers.add(subLayer);
				}
			}
		}

		return this;
	}

}
