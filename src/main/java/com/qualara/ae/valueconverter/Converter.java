package com.qualara.ae.valueconverter;

import java.util.Properties;

/**
 * Converts text to values of one type.
 */
public interface Converter<T> extends ValueConverter {

    void init(Properties properties);

    /**
     * @param value the text; blank text gives a null value without an error
     * @param valueType the type asked for
     */
    ValueResult<T> getValueResult(String value, ValueType valueType);

    ValueType getType();
}
