/*
 * List type over one element type. It is covariant, so a list of Int is a subtype of a list of
 * Number because Int is a subtype of Number.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The type of a list whose elements have one type.
 */
public class ListType extends Type {

	private final Type elemType;

	public ListType(Type elemType) {
		this.elemType = elemType;
	}

	public Type getElemType() {
		return elemType;
	}

	@Override
	public boolean isAbstract() {
		return elemType.isAbstract();
	}

	@Override
	public String getName() {
		return "[" + elemType + "]";
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		return t instanceof ListType ? elemType.isSubTypeOf(((ListType) t).elemType) : super.isSubTypeOf(t);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListType && elemType.equals(((ListType) o).elemType);
	}

	@Override
	public int hashCode() {
		// Matches equals: lists with equal element types get equal hashes.
		return elemType.hashCode() + 7;
	}
}
