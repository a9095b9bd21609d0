package com.qualara.ae.helpers;

/**
 * Converts Java times to the values that stand for dates, times and timestamps in records and ASL
 * programs: seconds since 1970-01-01 00:00 UTC, as a double (a date is the start of its day).
 */
public class DateTimeHelper {

	private static final DateTimeHelper INSTANCE = new DateTimeHelper();
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static DateTimeHelper getInstance() {
		return INSTANCE;
	}

	/** The time or timestamp value of epoch milliseconds. */
	public static double convertToCFTimeTimestamp(double millis) {
		return millis / 1000.0;
	}

	/** The date value of epoch milliseconds: the start of that day (UTC). */
	public static double convertToCFDate(double millis) {
		return Math.floor(millis / DAY_MILLIS) * DAY_MILLIS / 1000.0;
	}

	/** Epoch milliseconds of a date, time or timestamp value. */
	public static long toMillis(double value) {
		return Math.round(value * 1000.0);
	}
}
