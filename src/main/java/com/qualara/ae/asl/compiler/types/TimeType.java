package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Time (a singleton).
 */
public class TimeType extends Type {

	private static final TimeType INSTANCE = new TimeType();

	protected TimeType() {
	}

	public static TimeType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Time";
	}
}
