package com.qualara.ae.transform.sql.utils.tz;

/**
 * Adjusts the epoch milliseconds of a date, time or timestamp read with a UTC calendar to the
 * values the server gives them, as a database's driver returns them.
 */
public interface TZAdjustar {

	String getDatabaseType();

	/** A time or timestamp. */
	long adjust(long millis);

	/** A date. */
	long adjustDate(long millis);
}
