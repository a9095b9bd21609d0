package com.qualara.ae.valueconverter;

/**
 * Which whitespace is removed from text values before conversion.
 */
public enum TrimType {
    NONE, LEFT, RIGHT, BOTH;

    /**
     * @return the type named by s (any case), or null when s names none
     */
    public static TrimType fromString(String s) {
        for (TrimType t : values()) {
            if (t.name().equalsIgnoreCase(s)) {
                return t;
            }
        }
        return null;
    }

    String trim(String s) {
        if (s == null || this == NONE) {
            return s;
        }
        int start = 0;
        int end = s.length();
        if (this != RIGHT) {
            while (start < end && Character.isWhitespace(s.charAt(start))) start++;
        }
        if (this != LEFT) {
            while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;
        }
        return s.substring(start, end);
    }
}
