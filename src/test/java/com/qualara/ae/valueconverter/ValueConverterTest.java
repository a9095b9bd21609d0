/*
 * Checks converters made by ValueConverter.create that turn text into longs, doubles and day- or
 * second-based date and time values, with default and locale-specific properties. It also checks
 * that a date converter whose cached format fails falls back to its full format list.
 */
package com.qualara.ae.valueconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.qualara.ae.helpers.DateTimeHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ValueConverterTest {

	/**
	 * Errors become the string "error", so one assertEquals covers both values and failures.
	 */
	private static Object value(Converter<?> c, String text) {
		ValueResult<?> r = c.getValueResult(text, c.getType());
		return r.isError() ? "error" : r.getValue();
	}

	@Test
	void convertsTextToLongsRealsDatesAndTimestamps() {
		Converter<?> longs = ValueConverter.create(ValueConverter.ValueType.LONG, new Properties());
		assertEquals(42L, value(longs, "42"));
		// Scientific notation is accepted when the result is whole. A fraction, or
		// 9223372036854775808 (one more than Long.MAX_VALUE), is an error, and empty text gives
		// null.
		assertEquals(1500L, value(longs, "1.5e3"));
		assertEquals("error", value(longs, "12.5"));
		assertEquals("error", value(longs, "9223372036854775808"));
		assertNull(value(longs, ""));

		Properties grouped = new Properties();
		ValueConverter.Property.LOCALE.put(grouped, "de_DE");
		ValueConverter.Property.GROUPING_SEPARATOR.put(grouped, ".");
		ValueConverter.Property.DECIMAL_SEPARATOR.put(grouped, ",");
		// With German settings, "." groups digits and "," marks decimals; trailing text such as
		// "x" makes the whole value an error.
		assertEquals(1234567L, value(ValueConverter.create(ValueConverter.ValueType.LONG, grouped), "1.234.567"));
		assertEquals(1234.5, value(ValueConverter.create(ValueConverter.ValueType.DOUBLE, grouped), "1.234,5"));
		assertEquals("error", value(ValueConverter.create(ValueConverter.ValueType.DOUBLE, grouped), "1.234,5x"));

		Converter<?> dates = ValueConverter.create(ValueConverter.ValueType.DATE, new Properties());
		// Dates are days since the Unix epoch, the same for ISO and month/day/year input. The
		// timestamp is 19737 × 86400 + 37800 seconds, and the time 10:30 is 10.5 × 3600 = 37800
		// seconds.
		assertEquals(19737.0, value(dates, "2024-01-15"));
		assertEquals(19737.0, value(dates, "01/15/2024"));
		Converter<?> stamps = ValueConverter.create(ValueConverter.ValueType.TIMESTAMP, new Properties());
		assertEquals(1705314600.0, value(stamps, "2024-01-15 10:30:00"));
		assertEquals(37800.0, value(ValueConverter.create(ValueConverter.ValueType.TIME, new Properties()), "10:30"));
	}

	@Test
	void bceDateKeepsItsSignWhenTheCachedFormatFails() {
		Properties props = new Properties();
		ValueConverter.Property.FORMATS.put(props, Arrays.asList("yyyy-MM-dd", "yyyy/MM/dd"));
		Converter<?> dates = ValueConverter.create(ValueConverter.ValueType.DATE, props);
		assertEquals(19737.0, value(dates, "2024-01-15"));
		// the cached "yyyy-MM-dd" fails on this one, so the full sequence runs again
		double bce = (Double) value(dates, "-0500/03/01");
		Calendar c = DateTimeHelper.getGregorianCalendar();
		// Days times 86,400,000 gives epoch milliseconds, from which the calendar reads the era,
		// year, month and day.
		c.setTime(new Date((long) (bce * 86400000d)));
		assertEquals(GregorianCalendar.BC, c.get(Calendar.ERA));
		assertEquals(500, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
		// The same date written in the other pattern yields exactly the same value.
		assertTrue((Double) value(dates, "-0500-03-01") == bce);
	}
}
