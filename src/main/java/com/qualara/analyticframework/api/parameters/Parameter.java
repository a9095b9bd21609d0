/*
 * Names a parameter value so Parameters can find it by name or a list can nest it; the factories
 * wrap plain string, boolean and int values. As a ParamValue its raw form is a one-entry map.
 */
package com.qualara.analyticframework.api.parameters;

import java.util.Collections;
import java.util.Map;

import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;

/** A named parameter value; as a value itself it stands in structures and lists. */
public class Parameter implements ParamValue {

    private final String name;
    private final ParamValue value;

    public Parameter(String name, ParamValue value) {
        this.name = name;
        this.value = value;
    }

    public static Parameter makeStringParam(String name, String value) {
        return new Parameter(name, new StringParamValue(value));
    }

    public static Parameter makeBoolParam(String name, boolean value) {
        return new Parameter(name, new BoolParamValue(value));
    }

    public static Parameter makeIntParam(String name, int value) {
        return new Parameter(name, new IntParamValue(value));
    }

    public String getName() {
        return name;
    }

    public ParamValue getValue() {
        return value;
    }

    /**
     * False when built with a null value, which the constructor allows.
     */
    public boolean hasValue() {
        return value != null;
    }

    /** A one-entry map from the name to the raw value of the value. */
    @Override
    public Object getRawValue() {
        // For example makeIntParam("n", 3) gives the immutable map {n=3}; a null value gives
        // {n=null}.
        Map<String, Object> m = Collections.singletonMap(name, value == null ? null : value.getRawValue());
        return m;
    }

    @Override
    public String toString() {
        // Prints like "n=3", using the value's own toString.
        return name + "=" + value;
    }
}
