package com.qualara.ae.helpers;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

import com.ibm.icu.text.SimpleDateFormat;

import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Internal values: a timestamp or a time is seconds since 1970-01-01 00:00 UTC
 * (a time: since midnight), a date is whole days since 1970-01-01.
 */
public final class DateTimeHelper {

    private static final DateTimeHelper INSTANCE = new DateTimeHelper();

    private static final double DAY_MILLIS = 24d * 60 * 60 * 1000;

    private DateTimeHelper() {
    }

    public static DateTimeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A new proleptic Gregorian calendar (no Julian switch) in UTC.
     */
    public static Calendar getGregorianCalendar() {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        return calendar;
    }

    /**
     * A date whose year was set to -n reads as year n+1 BCE, since the calendar has a year 0 (1 BCE).
     * This moves it one year on, so that -n reads as year n BCE.
     */
    public Date adjustNegativeDate(Date date) {
        Calendar c = getGregorianCalendar();
        c.setTime(date);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
            c.add(Calendar.EXTENDED_YEAR, 1);
        }
        return c.getTime();
    }

    /**
     * @param millis milliseconds since 1970-01-01 00:00 UTC
     * @return seconds since then
     */
    public static double convertToCFTimeTimestamp(double millis) {
        return millis / 1000d;
    }

    /**
     * @param millis milliseconds since 1970-01-01 00:00 UTC
     * @return whole days since 1970-01-01
     */
    public static double convertToCFDate(double millis) {
        return Math.floor(millis / DAY_MILLIS);
    }

    /**
     * @param days whole days since 1970-01-01
     * @return the date as yyyy-MM-dd, a year BCE with a leading '-'
     */
    public static String formatDate(double days) {
        return format(days * DAY_MILLIS, "yyyy-MM-dd");
    }

    /**
     * @param seconds seconds since midnight
     * @return the time as HH:mm:ss, with .SSS when it has a fraction
     */
    public static String formatTime(double seconds) {
        return format(seconds * 1000d, seconds % 1 == 0 ? "HH:mm:ss" : "HH:mm:ss.SSS");
    }

    /**
     * @param seconds seconds since 1970-01-01 00:00 UTC
     * @return the timestamp as yyyy-MM-dd HH:mm:ss (with .SSS when it has a fraction), a year BCE with
     *         a leading '-'
     */
    public static String formatTimestamp(double seconds) {
        return format(seconds * 1000d, seconds % 1 == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS");
    }

    private static String format(double millis, String pattern) {
        Calendar c = getGregorianCalendar();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setCalendar(c);
        Date date = new Date(Math.round(millis));
        c.setTime(date);
        String text = format.format(date);
        return c.get(Calendar.ERA) == GregorianCalendar.BC && pattern.startsWith("y") ? "-" + text : text;
    }
}
