/*
 * Holds a program's named string properties in insertion order; set returns this so calls chain,
 * and toMap hands out a copy.
 */
package com.qualara.ae.asl.compiler.terms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named properties of a program.
 */
public class MetaProps extends Term {
    private Map<String, String> props = new LinkedHashMap<String, String>();

    public MetaProps set(String name, String value) {
        // A repeated name replaces the value but keeps its first position.
        props.put(name, value);
        return this;
    }

    public Map<String, String> toMap() {
        // A copy, so callers who change the returned map leave these properties untouched.
        return new LinkedHashMap<String, String>(props);
    }

    @Override
    public String getName() {
        return "meta";
    }
}
