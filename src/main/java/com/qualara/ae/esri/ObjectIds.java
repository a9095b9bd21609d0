package com.qualara.ae.esri;

import com.qualara.ae.esri.i18n.Messages;
import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The answer of an ids-only layer query: the object id field name and the ids, in the order given.
 */
public class ObjectIds implements JsonReader<ObjectIds> {
	private static final Logger log = Logger.getLogger(ObjectIds.class);

	protected String		objectIdFieldName;
	protected List<Integer>	objectIds	= new ArrayList<Integer>();

	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	public List<Integer> getObjectIds() {
		return objectIds;
	}

	/**
	 * The first id, or null when there are none.
	 */
	public Integer getFistId() {
		return objectIds.isEmpty() ? null : objectIds.get(0);
	}

	public String toString() {
		return "ObjectIds [objectIdFieldName=" + objectIdFieldName + ", objectIds=" + objectIds + "]";
	}

	/**
	 * Null or empty input returns null; invalid JSON raises MAPSERVICES_JSON_INVALID.
	 */
	public ObjectIds fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JObject jObject = null;
		try {
			jObject = new JsonDeflater().deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Error on " + ObjectIds.class.getSimpleName(), e);
			throw new LocException(Messages.MAPSERVICES_JSON_INVALID);
		}

		if (jObject != null) {
			objectIdFieldName = jObject.getString("objectIdFieldName");
			JArray ids = jObject.getArray("objectIds");
			for (int i = 0; ids != null && i < ids.getSize(); i++) {
				if (ids.getInt(i) != null)
					objectIds.add(ids.getInt(i));
			}
		}
		return this;
	}
}
