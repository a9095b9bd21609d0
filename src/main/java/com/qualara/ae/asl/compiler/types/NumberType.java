/*
 * Singleton Number type, reported as abstract; Int and Real both report themselves as subtypes of
 * it.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Number (a singleton).
 */
public class NumberType extends Type {

	private static final NumberType INSTANCE = new NumberType();

	protected NumberType() {
	}

	public static NumberType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Number";
	}

	@Override
	public boolean isAbstract() {
		return true;
	}
}
