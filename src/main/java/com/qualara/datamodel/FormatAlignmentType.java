package com.qualara.datamodel;

/** The alignment of formatted values. */
public enum FormatAlignmentType {
    LEFT,
    CENTER,
    RIGHT,
    AUTO;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The constant of an XML value (any case), or null for null. */
    public static FormatAlignmentType fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase(java.util.Locale.ROOT));
    }
}
