package com.qualara.ae.esri.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes geometries as WKT. Points are {x, y} pairs. Rings follow the ESRI and shapefile rule: an
 * outer ring runs clockwise and starts a new polygon, a counter-clockwise ring is a hole of the
 * polygon before it. A geometry that cannot be written gives null.
 */
public final class WktBuilder {

	private WktBuilder() {
	}

	public static String point(double[] p) {
		return p == null ? null : "POINT (" + coords(p) + ")";
	}

	public static String multiPoint(List<double[]> points) {
		if (points.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder("MULTIPOINT (");
		for (int i = 0; i < points.size(); i++)
			sb.append(i > 0 ? ", " : "").append('(').append(coords(points.get(i))).append(')');
		return sb.append(')').toString();
	}

	/** One path gives a LINESTRING, several a MULTILINESTRING; a path of less than two points gives null. */
	public static String lines(List<List<double[]>> paths) {
		if (paths.isEmpty())
			return null;
		for (List<double[]> path : paths) {
			if (path.size() < 2)
				return null;
		}
		return paths.size() == 1 ? "LINESTRING " + list(paths.get(0)) : "MULTILINESTRING " + lists(paths);
	}

	/** One outer ring gives a POLYGON, several a MULTIPOLYGON; an open ring or one of less than four points gives null. */
	public static String polygons(List<List<double[]>> rings) {
		List<List<List<double[]>>> polygons = new ArrayList<List<List<double[]>>>();
		for (List<double[]> ring : rings) {
			if (ring.size() < 4 || !java.util.Arrays.equals(ring.get(0), ring.get(ring.size() - 1)))
				return null;
			if (area(ring) <= 0 || polygons.isEmpty())
				polygons.add(new ArrayList<List<double[]>>());
			polygons.get(polygons.size() - 1).add(ring);
		}
		if (polygons.isEmpty())
			return null;
		if (polygons.size() == 1)
			return "POLYGON " + lists(polygons.get(0));
		StringBuilder sb = new StringBuilder("MULTIPOLYGON (");
		for (int i = 0; i < polygons.size(); i++)
			sb.append(i > 0 ? ", " : "").append(lists(polygons.get(i)));
		return sb.append(')').toString();
	}

	/** Twice the signed area: negative for a clockwise ring. */
	private static double area(List<double[]> ring) {
		double a = 0;
		for (int i = 0; i + 1 < ring.size(); i++)
			a += ring.get(i)[0] * ring.get(i + 1)[1] - ring.get(i + 1)[0] * ring.get(i)[1];
		return a;
	}

	private static String coords(double[] p) {
		return num(p[0]) + " " + num(p[1]);
	}

	private static String num(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}

	private static String list(List<double[]> points) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < points.size(); i++)
			sb.append(i > 0 ? ", " : "").append(coords(points.get(i)));
		return sb.append(')').toString();
	}

	private static String lists(List<List<double[]>> parts) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < parts.size(); i++)
			sb.append(i > 0 ? ", " : "").append(list(parts.get(i)));
		return sb.append(')').toString();
	}
}
