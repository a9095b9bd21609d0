/*
 * Holds one String as a parameter value; getValue and getRawValue both return the stored string,
 * null included.
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

/** A String parameter value. */
public class StringParamValue implements ParamValue {

    private final String value;

    public StringParamValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf prints a null value as the text null instead of throwing.
        return String.valueOf(value);
    }
}
