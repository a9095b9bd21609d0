/*
 * Holds an ordered list of parameter values, copied from an array or list on construction.
 */
package com.qualara.analyticframework.api.parameters.values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.qualara.analyticframework.api.parameters.ParamValue;

/** A list of parameter values. */
public class ListParamValue implements ParamValue {

    private final List<ParamValue> values = new ArrayList<ParamValue>();

    public ListParamValue(ParamValue[] values) {
        this.values.addAll(Arrays.asList(values));
    }

    public ListParamValue(List<? extends ParamValue> values) {
        this.values.addAll(values);
    }

    public List<ParamValue> getValue() {
        // Returns the internal list itself, so changes through it alter this value.
        return values;
    }

    @Override
    public Object getRawValue() {
        // Builds a new list of raw values, keeping nulls, e.g. [IntParamValue 1, Parameter n=true]
        // becomes [1, {n=true}].
        List<Object> l = new ArrayList<Object>();
        for (ParamValue v : values) {
            l.add(v == null ? null : v.getRawValue());
        }
        return l;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
