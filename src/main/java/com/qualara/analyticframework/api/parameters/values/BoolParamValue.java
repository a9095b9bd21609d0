/*
 * Wraps one boolean as a parameter value; the raw value is the boxed Boolean, the text "true" or
 * "false".
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

/** A boolean parameter value. */
public class BoolParamValue implements ParamValue {

    private final Boolean value;

    public BoolParamValue(boolean value) {
        // Autoboxed, so the field is never null.
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
