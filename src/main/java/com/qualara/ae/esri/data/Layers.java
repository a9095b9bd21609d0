/*
 * Collects Layer objects in insertion order, added one at a time or parsed from the text of a JSON
 * array. fromJsonString parses the array, hands each element's string form to a new Layer and
 * appends the results to this same list, so repeated calls add to the list rather than replacing
 * it.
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

public class Layers implements JsonReader<Layers>, Iterable<Layer>{

	private static final Logger log = Logger.getLogger(Layers.class);

	/**
	 * Never null, so the null checks in hashCode and equals always take the non-null branch.
	 */
	private final List<Layer> layers = new LinkedList<Layer>();

	public Layers() {
		super();
	}

	/**
	 * Null layers are ignored; returning this lets additions be chained.
	 */
	public Layers addLayer(Layer layer) {
		if(layer != null){
			this.layers.add(layer);
		}
		return this;
	}

	@Override
	public Iterator<Layer> iterator() {
		return layers.iterator();
	}

	/**
	 * An empty collection hashes to 31 + 1 = 32, since an empty list's hash is 1.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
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
		Layers other = (Layers) obj;
		if (layers == null) {
			if (other.layers != null)
				return false;
		} else if (!layers.equals(other.layers))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Layers [layers=" + layers + "]";
	}

	@Override
	public Layers fromJsonString(String json) {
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

		// Elements whose Layer parse returns null, such as text that StringUtils.isEmpty accepts,
		// are dropped, so the result can hold fewer layers than the array.
		if(jArray != null && jArray.getSize() > 0){
			for(int i=0; i<jArray.getSize(); i++){
				Layer layer = new Layer().fromJsonString(jArray.getString(i));
				if(layer != null){
					layers.add(layer);
				}
			}
		}

		return this;
	}



}
