package com.qualara.datamodel;

/** Whether a field holds one value or a list of values. */
public enum Structure {
    PRIMITIVE,
    LIST;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The constant of an XML value (any case), or null for null. */
    public static Structure fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase(java.util.Locale.ROOT));
    }
}
