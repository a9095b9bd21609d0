package com.qualara.ae.valueconverter;

/**
 * Finds the type of text values and the formats they were read with.
 */
public interface Discoverer {

    ValueConverter.ValueType discoverType(String value);

    Discovery.Pattern[] getPatterns();
}
