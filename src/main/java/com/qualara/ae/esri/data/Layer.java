/*
 * Holds one map layer's id, name, parent id, default visibility, child layer ids and scale range,
 * filled by parsing the text of a JSON object. fromJsonString writes the parsed values into the
 * receiver itself and returns it, so callers create a fresh instance and chain the call, as Layers
 * does for each array element. equals and hashCode both use the same seven fields, so two
 * instances parsed from matching JSON compare equal and hash alike.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Layer implements JsonReader<Layer>{

	private static final Logger log = Logger.getLogger(Layer.class);

	protected Integer id;
	protected String name;
	protected Integer parentLayerId;
	protected Boolean defaultVisibility;
	/**
	 * Stays null until a parse sees a non-empty subLayerIds array; getSubLayerIds hands out this
	 * list itself, not a copy.
	 */
	protected List<Integer> subLayerIds;
	protected Double minScale;
	protected Double maxScale;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getParentLayerId() {
		return parentLayerId;
	}

	public Boolean isDefaultVisibility() {
		return defaultVisibility;
	}

	public List<Integer> getSubLayerIds() {
		return subLayerIds;
	}

	public Double getMinScale() {
		return minScale;
	}

	public Double getMaxScale() {
		return maxScale;
	}

	/**
	 * Folds each field's hash in this fixed order with multiplier 31, counting null as 0; with
	 * every field null the result is 31^7 wrapped to int, which is 1742810335.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defaultVisibility == null) ? 0 : defaultVisibility.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((maxScale == null) ? 0 : maxScale.hashCode());
		result = prime * result + ((minScale == null) ? 0 : minScale.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parentLayerId == null) ? 0 : parentLayerId.hashCode());
		result = prime * result + ((subLayerIds == null) ? 0 : subLayerIds.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, then compares the same seven fields as hashCode,
	 * treating two nulls as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Layer other = (Layer) obj;
		if (defaultVisibility == null) {
			if (other.defaultVisibility != null)
				return false;
		} else if (!defaultVisibility.equals(other.defaultVisibility))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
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
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parentLayerId == null) {
			if (other.parentLayerId != null)
				return false;
		} else if (!parentLayerId.equals(other.parentLayerId))
			return false;
		if (subLayerIds == null) {
			if (other.subLayerIds != null)
				return false;
		} else if (!subLayerIds.equals(other.subLayerIds))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Layer [id=" + id + ", name=" + name + ", parentLayerId=" + parentLayerId + ", defaultVisibility="
				+ defaultVisibility + ", subLayerIds=" + subLayerIds + ", minScale=" + minScale + ", maxScale="
				+ maxScale + "]";
	}

	/**
	 * Returns null without touching any field when StringUtils.isEmpty accepts the text or the
	 * parser throws; the failure is only logged at WARN.
	 */
	@Override
	public Layer fromJsonString(String json) {

		if(StringUtils.isEmpty(json)){
			return null;
		}

		JsonDeflater deflater = new JsonDeflater();
		JObject jObject = null;
		try {
			jObject = deflater.deflateObject(new StringReader(json));
		} catch (Exception e) {
			if(log.isEnabledFor(Level.WARN)){
				log.warn("Erron on Layer", e);
			}

			return null;
		}

		// Each successful parse overwrites every scalar field with what the object getters return,
		// so reusing an instance replaces its earlier values.
		if(jObject != null){
			this.id = jObject.getInt("id");
			this.name = jObject.getString("name");
			this.parentLayerId = jObject.getInt("parentLayerId");
			this.defaultVisibility = jObject.getBoolean("defaultVisibility");
			this.minScale = jObject.getDouble("minScale");
			this.maxScale = jObject.getDouble("maxScale");
			JArray subLayerIdsJArray = jObject.getArray("subLayerIds");

			// An absent or empty array leaves subLayerIds as it was (null on a fresh instance)
			// rather than making an empty list; elements read as null are skipped, so if getInt
			// gives 3, null, 5 the list is [3, 5].
			if(subLayerIdsJArray != null && subLayerIdsJArray.getSize() > 0){
				this.subLayerIds = new ArrayList<Integer>();
				for(int i=0; i<subLayerIdsJArray.getSize(); i++){
					// This local shadows the id field, so the layer's own id stays as set above.
					Integer id = subLayerIdsJArray.getInt(i);
					if(id != null){
						this.subLayerIds.add(id);
					}
				}
			}
		}

		return this;
	}

}
