package com.qualara.datamodel;

/** One value of a field's set of valid values. */
public class ValidValue {

    protected String value;

    public ValidValue() {
    }

    public ValidValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
