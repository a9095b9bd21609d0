/*
 * Singleton Int type whose subtyping also accepts Real and Number.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Int (a singleton).
 */
public class IntType extends Type {

	private static final IntType INSTANCE = new IntType();

	protected IntType() {
	}

	public static IntType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Int";
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		// Int widens to Real and Number, beyond the base rule that covers itself and Any.
		return super.isSubTypeOf(t) || t instanceof RealType || t instanceof NumberType;
	}
}
