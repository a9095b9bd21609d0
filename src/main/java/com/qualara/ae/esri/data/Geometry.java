/*
 * Turns a JSON geometry object into a tree whose nodes hold points and child geometries.
 * fromJsonString makes a single point from numeric x and y. Otherwise it walks every field holding
 * a non-empty array through constructGeometry, which adds an array of numbers as a Point on the
 * current node and an array of arrays as a new child node. iterator walks a node's direct
 * children, and pointIterator its own points.
 */
package com.qualara.ae.esri.data;

import com.qualara.ae.esri.JsonReader;
import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Geometry implements JsonReader<Geometry>, Iterable<Geometry> {
	private static final Logger log = Logger.getLogger(Geometry.class);

	/**
	 * points are the leaves on this node; geometries are its child nodes, each built the same way.
	 */
	protected List<Point>		points		= new LinkedList<Point>();
	protected List<Geometry>	geometries	= new LinkedList<Geometry>();

	public Geometry() {
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Geometry> iterator() {
		return geometries.iterator();
	}

	public Iterator<Point> pointIterator() {
		return points.iterator();
	}

	/**
	 * True only when the node holds neither points nor children.
	 */
	public boolean isEmtry() {
		return points.isEmpty() && geometries.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((geometries == null) ? 0 : geometries.hashCode());
		result = prime * result + ((points == null) ? 0 : points.hashCode());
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
		Geometry other = (Geometry) obj;
		if (geometries == null) {
			if (other.geometries != null)
				return false;
		} else if (!geometries.equals(other.geometries))
			return false;
		if (points == null) {
			if (other.points != null)
				return false;
		} else if (!points.equals(other.points))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Gives counts only; toDetailString prints the full contents.
		return "Geometry [points.size=" + points.size() + ", geometries.size=" + geometries.size() + "]";
	}

	public String toDetailString() {
		return "Geometry [points=" + points + ", geometries=" + geometries + "]";
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.esri.JsonReader#fromJsonString(java.lang.String)
	 */
	public Geometry fromJsonString(String json) {
		if (StringUtils.isEmpty(json))
			return null;

		JsonDeflater deflater = new JsonDeflater();
		JObject jObject = null;
		try {
			jObject = deflater.deflateObject(new StringReader(json));
		} catch (Exception e) {
			if (log.isEnabledFor(Level.WARN))
				log.warn("Erron on " + Geometry.class.getSimpleName(), e);
			return null;
		}

		if (jObject != null) {
			// Both x and y must be present for the single-point case; an object with only one of
			// them falls through to the array walk.
			Double xValue = jObject.getDouble("x");
			Double yValue = jObject.getDouble("y");
			// Final copies for the anonymous Point subclass, whose initializer block sets its
			// coordinates.
			final Double xValue4P = xValue;
			final Double yValue4P = yValue;
			if (xValue != null && yValue != null)
				points.add(new Point() {
					{
						x = xValue4P;
						y = yValue4P;
					}
				});
			else {
				Iterable<String> iterable = jObject.getFields();
				// An object with no fields returns null instead of this.
				if (iterable == null)
					return null;

				Iterator<String> iterator = iterable.iterator();
				if (iterator == null || !iterator.hasNext())
					return null;

				while (iterator.hasNext()) {
					String fname = iterator.next();
					JArray jArray = jObject.getArray(fname);
					// A field that is not a non-empty array (e.g. spatialReference) holds no parts.
					if (jArray == null || jArray.getSize() <= 0)
						continue;

					constructGeometry(this, jArray);
				}
			}
		}
		return this;
	}

	/**
	 * Example: for {"paths":[[[1,2],[3,4]]]} the outer array starts with an array, so node A is
	 * added under this. Its element [[1,2],[3,4]] also starts with an array, so node B is added
	 * under A, and [1,2] and [3,4] start with numbers and become two points on B. Returns null for
	 * a point and the new node otherwise.
	 */
	private Geometry constructGeometry(Geometry parent, JArray jArray) {
		if (jArray == null || jArray.getSize() == 0)
			return null;

		// Only the first element decides between point and nesting; a point takes elements 0 and 1
		// and ignores any further values.
		if (jArray.getArray(0) == null) {
			final JArray jArray4Point = jArray;
			Point p = new Point() {
				{
					x = jArray4Point.getDouble(0);
					y = jArray4Point.getDouble(1);
				}
			};
			parent.points.add(p);
			return null;
		}

		Geometry geometryUnit = new Geometry();
		// The node is attached before its children are built, so the recursion fills it in place.
		parent.geometries.add(geometryUnit);
		for (int i = 0; i < jArray.getSize(); i++) {
			JArray child = jArray.getArray(i);
			// A nested node attaches itself to geometryUnit.
			constructGeometry(geometryUnit, child);
		}
		return geometryUnit;
	}
}
