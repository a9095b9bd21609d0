/*
 * Singleton Boolean type; the constructor is protected, and get returns the one shared instance.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Boolean (a singleton).
 */
public class BooleanType extends Type {

	private static final BooleanType INSTANCE = new BooleanType();

	protected BooleanType() {
	}

	public static BooleanType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Boolean";
	}
}
