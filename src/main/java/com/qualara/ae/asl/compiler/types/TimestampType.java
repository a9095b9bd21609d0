/*
 * Singleton Timestamp type; get returns the one shared instance, named "Timestamp".
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Timestamp (a singleton).
 */
public class TimestampType extends Type {

	private static final TimestampType INSTANCE = new TimestampType();

	protected TimestampType() {
	}

	public static TimestampType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Timestamp";
	}
}
