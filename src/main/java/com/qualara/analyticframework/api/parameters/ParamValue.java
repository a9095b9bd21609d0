package com.qualara.analyticframework.api.parameters;

/** The value of a component parameter. */
public interface ParamValue {

    /** The plain Java value: a String, Boolean, Integer, a List of raw values or a Map by name. */
    Object getRawValue();
}
