package com.qualara.datamodel;

/** How a field's values are stored. */
public enum Storage {
    INT,
    REAL,
    STRING,
    DATE,
    TIME,
    TIMESTAMP,
    UNKNOWN;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The constant of an XML value (any case), or null for null. */
    public static Storage fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase(java.util.Locale.ROOT));
    }
}
