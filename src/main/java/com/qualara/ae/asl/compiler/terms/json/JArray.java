/*
 * Ordered, growable list of JSON values that JsonParser fills and that prints back as JSON text.
 */
package com.qualara.ae.asl.compiler.terms.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array.
 */
public class JArray {
    private final List<Object> values = new ArrayList<Object>();

    public JArray add(Object value) {
        values.add(value);
        return this;
    }

    public int getSize() {
        return values.size();
    }

    public Object get(int i) {
        // Throws IndexOutOfBoundsException for i outside 0 to getSize()-1, as the backing
        // ArrayList does.
        return values.get(i);
    }

    public String getString(int i) {
        Object v = values.get(i);
        // Gives null both for an element that is not a string and for a stored null.
        return v instanceof String ? (String) v : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(JValue.toJson(values.get(i)));
        }
        return sb.append("]").toString();
    }
}
