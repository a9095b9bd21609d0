package com.qualara.datamodel;

import java.util.Locale;

/** The part a field plays in modelling. */
public enum Role {
    INPUT,
    TARGET,
    BOTH,
    NONE,
    PARTITION;

    /** The name written in the data-model XML. */
    public String xmlValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The constant of an XML value (any case), or null for null. */
    public static Role fromXml(String value) {
        return value == null ? null : valueOf(value.toUpperCase(Locale.ROOT));
    }
}
