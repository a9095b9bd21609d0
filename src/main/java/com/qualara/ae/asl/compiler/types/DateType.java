package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Date (a singleton).
 */
public class DateType extends Type {

	private static final DateType INSTANCE = new DateType();

	protected DateType() {
	}

	public static DateType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Date";
	}
}
