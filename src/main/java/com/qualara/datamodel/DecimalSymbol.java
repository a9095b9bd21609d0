package com.qualara.datamodel;

/** The decimal separator of a number format. */
public enum DecimalSymbol {
    LOCAL;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase();
    }

    /** The constant of an XML value (any case), or null for null. */
    public static DecimalSymbol fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase());
    }
}
