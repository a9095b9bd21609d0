package com.qualara.utilities.validation;

/**
 * Checks of computed values.
 */
public class ValidationUtils {

	/** The value, or null when it is null, NaN or infinite. */
	public static Double checkDoubleValue(Double value) {
		return value == null || value.isNaN() || value.isInfinite() ? null : value;
	}

	public static Double checkDoubleValue(double value) {
		return checkDoubleValue(Double.valueOf(value));
	}

	/** The value, or null when it is NaN or infinite. */
	public static Double checkIsNaNValue(double value) {
		return checkDoubleValue(value);
	}

	/** Throws IllegalArgumentException with the message when value is null. */
	public static void notNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
