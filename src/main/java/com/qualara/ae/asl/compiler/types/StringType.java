/*
 * Singleton String type; get returns the one shared instance, named "String".
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type String (a singleton).
 */
public class StringType extends Type {

	private static final StringType INSTANCE = new StringType();

	protected StringType() {
	}

	public static StringType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "String";
	}
}
