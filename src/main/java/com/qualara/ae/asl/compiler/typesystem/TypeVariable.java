package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A type not known yet, found out by the type checker: once bound, it stands for its bound type.
 */
public class TypeVariable extends Type {
	private static int counter = 0;

	private final int id;
	private Type boundType;

	public TypeVariable() {
		synchronized (TypeVariable.class) {
			id = ++counter;
		}
	}

	public boolean isBound() {
		return boundType != null;
	}

	public Type getBoundType() {
		return boundType;
	}

	public void bind(Type type) {
		this.boundType = type;
	}

	/**
	 * The last variable of this variable's binding chain (this one when it is unbound); the chain
	 * is shortened on the way.
	 */
	public TypeVariable unbound() {
		if (boundType instanceof TypeVariable) {
			TypeVariable last = ((TypeVariable) boundType).unbound();
			if (last.isBound()) {
				return last;
			}
			boundType = last;
			return last;
		}
		return this;
	}

	@Override
	public boolean isAbstract() {
		return !isBound() || boundType.isAbstract();
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		return isBound() ? boundType.isSubTypeOf(t) : super.isSubTypeOf(t);
	}

	@Override
	public String getName() {
		return isBound() ? boundType.getName() : "t" + id;
	}
}
