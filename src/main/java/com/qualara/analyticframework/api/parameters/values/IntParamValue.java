/*
 * Wraps one int as a parameter value; the raw value is the boxed Integer, the text its decimal
 * form, e.g. "42".
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

/** A int parameter value. */
public class IntParamValue implements ParamValue {

    private final Integer value;

    public IntParamValue(int value) {
        // Autoboxed, so getValue never returns null.
        this.value = value;
    }

    public Integer getValue() {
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
