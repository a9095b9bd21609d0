package com.qualara.ae.valueconverter;

/**
 * The outcome of converting one text value.
 */
public interface ValueResult<T> {

    /** @return the value, null when missing or in error */
    T getValue();

    boolean isError();

    boolean isOverflow();
}
