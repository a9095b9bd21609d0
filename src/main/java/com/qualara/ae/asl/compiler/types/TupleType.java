/*
 * Fixed-length tuple type over an array of element types, abstract when any element type is
 * abstract.
 */
package com.qualara.ae.asl.compiler.types;

import java.util.Arrays;

/**
 * The type of a fixed-length tuple.
 */
public class TupleType extends Type {

	private final Type[] types;

	public TupleType(Type[] types) {
		// The array is stored as given, not copied.
		this.types = types;
	}

	public Type[] getTypes() {
		return types;
	}

	@Override
	public boolean isAbstract() {
		for (Type t : types) {
			if (t.isAbstract()) return true;
		}
		return false;
	}

	@Override
	public String getName() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < types.length; i++) {
			sb.append(i > 0 ? ", " : "").append(types[i]);
		}
		return sb.append(")").toString();
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		// Tuples of different lengths fall through to the base rule; tuples of equal length are
		// compared position by position, so (Int, Int) is a subtype of (Number, Real).
		if (t instanceof TupleType && ((TupleType) t).types.length == types.length) {
			for (int i = 0; i < types.length; i++) {
				if (!types[i].isSubTypeOf(((TupleType) t).types[i])) return false;
			}
			return true;
		}
		return super.isSubTypeOf(t);
	}

	@Override
	public boolean equals(Object o) {
		// Arrays.equals compares element types with their equals, so structurally equal tuple
		// types match.
		return o instanceof TupleType && Arrays.equals(types, ((TupleType) o).types);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(types);
	}
}
