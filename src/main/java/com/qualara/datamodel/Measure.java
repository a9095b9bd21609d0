package com.qualara.datamodel;

/** The measurement level of a field. */
public enum Measure {
    CONTINUOUS,
    DISCRETE,
    FLAG,
    NOMINAL,
    TYPELESS;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The constant of an XML value (any case), or null for null. */
    public static Measure fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase(java.util.Locale.ROOT));
    }
}
