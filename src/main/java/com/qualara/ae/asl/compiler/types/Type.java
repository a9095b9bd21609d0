package com.qualara.ae.asl.compiler.types;

/**
 * An ASL type. Primitive types are singletons, compared with ==.
 */
public abstract class Type {

	public abstract String getName();

	/** True for types that stand for a family of types (Number, Any, type parameters). */
	public boolean isAbstract() {
		return false;
	}

	/** True when a value of this type may stand where t is expected. */
	public boolean isSubTypeOf(Type t) {
		return t == this || t instanceof AnyType || equals(t);
	}

	@Override
	public String toString() {
		return getName();
	}
}
