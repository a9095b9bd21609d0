package com.qualara.ae.esri.data;

/**
 * One [x, y] coordinate. Geometry fills x and y from anonymous subclasses, so equality is by value
 * for any subclass.
 */
public class Point {
	protected Double x;
	protected Double y;

	public Point() {
	}

	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((x == null) ? 0 : x.hashCode());
		result = prime * result + ((y == null) ? 0 : y.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Point))
			return false;
		Point other = (Point) obj;
		return (x == null ? other.x == null : x.equals(other.x)) && (y == null ? other.y == null : y.equals(other.y));
	}

	public String toString() {
		return "Point [x=" + x + ", y=" + y + "]";
	}
}
