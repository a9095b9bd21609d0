package com.qualara.utilities.strings;

import com.qualara.utilities.functional.Function1;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * String helpers.
 */
public final class StringUtils {

    private static final String ALPHANUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() { }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A new globally unique id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    /** A random string of letters and digits of the given length. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    /** Strips leading characters while the predicate holds. */
    public static String removeFirstChars(String s, Function1<Character, Boolean> predicate) {
        int i = 0;
        while (i < s.length() && predicate.apply(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    /** Removes one pair of surrounding double or single quotes. */
    public static String unquote(String s) {
        if (s != null && s.length() >= 2) {
            char f = s.charAt(0);
            if ((f == '"' || f == '\'') && s.charAt(s.length() - 1) == f) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    public static int toInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** The number, or null when s is not one. */
    public static Long toLong(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The number, or null when s is not one. */
    public static Double toDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean containsCtrlChar(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isISOControl(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String removeCtrlChars(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isISOControl(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Escapes backslashes and double quotes with a backslash. */
    public static String escapeChars(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The elements' strings joined by separator. */
    public static String collectionToString(Collection<?> c, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = c.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
