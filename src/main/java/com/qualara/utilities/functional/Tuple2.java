/*
 * Immutable pair with value equality: parts may be null, and hashCode agrees with equals.
 */
package com.qualara.utilities.functional;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pair of values.
 */
public class Tuple2<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A a;
	private final B b;

	public Tuple2(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public A _1() {
		return a;
	}

	public B _2() {
		return b;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof ignores the type parameters, so this pair equals any Tuple2 with equal
		// values.
		return o instanceof Tuple2 && Objects.equals(a, ((Tuple2<?, ?>) o).a) && Objects.equals(b, ((Tuple2<?, ?>) o).b);
	}

	@Override
	public int hashCode() {
		return Objects.hash(a, b);
	}

	@Override
	public String toString() {
		return "(" + a + "," + b + ")";
	}
}
