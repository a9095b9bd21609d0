package com.qualara.analyticframework.api;

import java.util.HashMap;

/** Named objects that an execution context hands to the components. */
public class ContextProperties extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** The value of that name as the given type, or null if absent or of another type. */
    public <T> T getAs(String name, Class<T> type) {
        Object v = get(name);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    public String getAsString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    /** A Boolean value, or a text value read as a boolean; null if absent. */
    public Boolean getBoolean(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof Boolean ? (Boolean) v : Boolean.valueOf(v.toString());
    }
}
