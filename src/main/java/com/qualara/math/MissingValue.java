package com.qualara.math;

/**
 * The double that stands for a missing numeric result (NaN).
 */
public class MissingValue {

	public static double getMissing() {
		return Double.NaN;
	}

	public static boolean isMissing(double value) {
		return Double.isNaN(value);
	}
}
