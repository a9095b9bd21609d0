package com.qualara.ae.asl.compiler.types;

/**
 * The type of every value (a singleton).
 */
public class AnyType extends Type {

	private static final AnyType INSTANCE = new AnyType();

	public static AnyType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Any";
	}

	@Override
	public boolean isAbstract() {
		return true;
	}
}
