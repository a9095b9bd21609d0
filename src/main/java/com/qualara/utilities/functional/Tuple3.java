/*
 * Immutable triple with value equality like Tuple2's. Parts may be null, equals compares all
 * three, and hashCode hashes them together, so equal triples hash alike.
 */
package com.qualara.utilities.functional;

import java.io.Serializable;
import java.util.Objects;

/**
 * A triple of values.
 */
public class Tuple3<A, B, C> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A a;
	private final B b;
	private final C c;

	public Tuple3(A a, B b, C c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public A _1() {
		return a;
	}

	public B _2() {
		return b;
	}

	public C _3() {
		return c;
	}

	@Override
	public boolean equals(Object o) {
		// Null, or any other type including a Tuple2, is never equal.
		if (!(o instanceof Tuple3)) {
			return false;
		}
		Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
		return Objects.equals(a, t.a) && Objects.equals(b, t.b) && Objects.equals(c, t.c);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b, c);
	}

	@Override
	public String toString() {
		return "(" + a + "," + b + "," + c + ")";
	}
}
