/*
 * Singleton Real type.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Real (a singleton).
 */
public class RealType extends Type {

	private static final RealType INSTANCE = new RealType();

	protected RealType() {
	}

	public static RealType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Real";
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		// Real widens to Number but not to Int, so a Real cannot stand where an Int is expected.
		return super.isSubTypeOf(t) || t instanceof NumberType;
	}
}
