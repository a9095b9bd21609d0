package com.qualara.ae.esri.parser;

import com.qualara.ae.esri.LayerData;
import com.qualara.ae.esri.data.Attributes;
import com.qualara.ae.esri.data.Feature;
import com.qualara.ae.esri.data.Fields;
import com.qualara.ae.esri.data.Geometry;
import com.qualara.ae.esri.data.Point;
import com.qualara.ae.iodatadef.parser.AtomicDataParser;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.EsriParser;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimestampVal;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads an ESRI JSON feature set ({@code geometryType}, {@code spatialReference}, {@code fields},
 * {@code features}), as a map-service query returns it. Each feature gives one record: its attributes
 * in the order of the declared fields (or of the first feature's attributes when none are declared),
 * then the field {@value #GEOMETRY} holding the geometry as WKT. ESRI dates (milliseconds) become
 * timestamps in seconds. The input is read whole (never split).
 */
public class EsriDataParser implements Parser, DataModelProvider, EsriParser, AtomicDataParser {

	public static final String	GEOMETRY	= "geometry";

	private LayerData			layerData;
	private DataModel			dataModel;
	private final List<Record>	records		= new ArrayList<Record>();
	private boolean				invalidWKT;

	public void init(InputStream in, Properties properties) {
		try {
			init(new LayerData().fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}

	/** Reads a feature set already parsed (e.g. a page of a map-service layer). */
	public void init(LayerData layerData) {
		this.layerData = layerData;
		if (layerData == null)
			return;
		List<Storage> storages = new ArrayList<Storage>();
		List<String> names = new ArrayList<String>();
		if (layerData.getFields() != null) {
			for (com.qualara.ae.esri.data.Field f : layerData.getFields()) {
				names.add(f.getName());
				storages.add(storage(f.getType()));
			}
		} else if (layerData.getFeatures() != null && layerData.getFeatures().iterator().hasNext()) {
			for (java.util.Map.Entry<String, String> e : layerData.getFeatures().iterator().next().getAttributes()) {
				names.add(e.getKey());
				storages.add(Storage.STRING);
			}
		}
		dataModel = new DataModel();
		for (int i = 0; i < names.size(); i++)
			dataModel = dataModel.withFields(field(names.get(i), storages.get(i)));
		dataModel = dataModel.withFields(field(GEOMETRY, Storage.STRING));

		for (Feature feature : layerData.getFeatures() == null ? Collections.<Feature> emptyList() : layerData.getFeatures()) {
			final DataVal[] vals = new DataVal[names.size() + 1];
			Attributes attributes = feature.getAttributes();
			for (int i = 0; i < names.size(); i++)
				vals[i] = value(attributes == null ? null : attributes.getValue(names.get(i)), storages.get(i));
			String wkt = feature.getGeometry() == null ? null : toWkt(feature.getGeometry(), layerData.getGeometryType());
			invalidWKT |= wkt == null;
			vals[names.size()] = wkt == null ? StringVal.makeNull() : new StringVal(wkt);
			records.add(new Record() {
				public DataVal getField(int pos) {
					return vals[pos];
				}

				public int getNumFields() {
					return vals.length;
				}
			});
		}
	}

	public Iterator<Record> iterator() {
		return records.iterator();
	}

	public Properties getMetaData() {
		Properties meta = new Properties();
		meta.put("recordsCount", Long.valueOf(records.size()));
		if (layerData != null && layerData.getGeometryType() != null)
			meta.put("geometryType", layerData.getGeometryType());
		if (layerData != null && layerData.getSpatialReference() != null && layerData.getSpatialReference().getWkid() != null)
			meta.put("wkid", layerData.getSpatialReference().getWkid());
		return meta;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	/**
	 * True when some feature's geometry could not be written as WKT (its geometry value is then null).
	 */
	public Boolean isInvalidWKT() {
		return invalidWKT;
	}

	/** The data model of a layer's fields (as its metadata declares them), then the geometry. */
	public static DataModel dataModel(Fields fields) {
		DataModel dm = new DataModel();
		for (com.qualara.ae.esri.data.Field f : fields == null ? Collections.<com.qualara.ae.esri.data.Field> emptyList() : fields)
			dm = dm.withFields(field(f.getName(), storage(f.getType())));
		return dm.withFields(field(GEOMETRY, Storage.STRING));
	}

	private static Field field(String name, Storage storage) {
		return new Field.Builder().setName(name).setStorage(storage)
				.setMeasure(storage == Storage.STRING ? Measure.NOMINAL : Measure.CONTINUOUS).setRole(Role.INPUT).build();
	}

	private static Storage storage(String esriType) {
		if ("esriFieldTypeOID".equals(esriType) || "esriFieldTypeInteger".equals(esriType) || "esriFieldTypeSmallInteger".equals(esriType))
			return Storage.INT;
		if ("esriFieldTypeDouble".equals(esriType) || "esriFieldTypeSingle".equals(esriType))
			return Storage.REAL;
		if ("esriFieldTypeDate".equals(esriType))
			return Storage.TIMESTAMP;
		return Storage.STRING;
	}

	private static DataVal value(String text, Storage storage) {
		try {
			switch (storage) {
			case INT:
				return text == null ? IntVal.makeNull() : new IntVal(new BigDecimal(text).longValue());
			case REAL:
				return text == null ? RealVal.makeNull() : new RealVal(Double.parseDouble(text));
			case TIMESTAMP:
				return text == null ? TimestampVal.makeNull() : new TimestampVal(Double.parseDouble(text) / 1000);
			default:
				return text == null ? StringVal.makeNull() : new StringVal(text);
			}
		} catch (NumberFormatException e) {
			return storage == Storage.INT ? IntVal.makeNull() : storage == Storage.REAL ? RealVal.makeNull() : TimestampVal.makeNull();
		}
	}

	/**
	 * A point is a geometry with one point of its own; the other kinds hold one node whose parts
	 * (points of a multipoint, or paths / rings) are read by the geometry type.
	 */
	static String toWkt(Geometry geometry, String geometryType) {
		if (geometry.pointIterator().hasNext())
			return WktBuilder.point(xy(geometry.pointIterator().next()));
		Iterator<Geometry> nodes = geometry.iterator();
		if (!nodes.hasNext())
			return null;
		Geometry node = nodes.next();
		if (!node.iterator().hasNext())
			return points(node) == null ? null : WktBuilder.multiPoint(points(node));
		List<List<double[]>> parts = new ArrayList<List<double[]>>();
		for (Geometry part : node) {
			if (points(part) == null)
				return null;
			parts.add(points(part));
		}
		return "esriGeometryPolyline".equals(geometryType) ? WktBuilder.lines(parts) : WktBuilder.polygons(parts);
	}

	/** The points of a node, or null if one lacks a coordinate. */
	private static List<double[]> points(Geometry geometry) {
		List<double[]> points = new ArrayList<double[]>();
		for (Iterator<Point> it = geometry.pointIterator(); it.hasNext();) {
			double[] p = xy(it.next());
			if (p == null)
				return null;
			points.add(p);
		}
		return points;
	}

	private static double[] xy(Point p) {
		return p.getX() == null || p.getY() == null ? null : new double[] { p.getX(), p.getY() };
	}
}
