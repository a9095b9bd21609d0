package com.qualara.datamodel;

/** The kind of a decorated number format. */
public enum DecoratedFormatType {
    CURRENCY,
    PERCENTAGE;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase();
    }

    /** The constant of an XML value (any case), or null for null. */
    public static DecoratedFormatType fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase());
    }
}
