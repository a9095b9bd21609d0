package com.qualara.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed JSON array. A getter gives null for an element of another kind (getString gives the
 * JSON text of a nested object or array).
 */
public class JArray {

    private final List<Object> items = new ArrayList<Object>();

    void add(Object value) {
        items.add(value);
    }

    /** A nested object or array gives its JSON text. */
    static String asString(Object v) {
        return v == null ? null : v.toString();
    }

    static String toJson(Object v) {
        return v instanceof String ? JsonWriter.quote((String) v) : String.valueOf(v);
    }

    /** The JSON text of this array. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Object item : items) {
            sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
        }
        return sb.append(']').toString();
    }

    public int getSize() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public String getString(int index) {
        return asString(items.get(index));
    }

    public Double getDouble(int index) {
        Object v = items.get(index);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    public Integer getInt(int index) {
        Object v = items.get(index);
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    public JObject getObject(int index) {
        Object v = items.get(index);
        return v instanceof JObject ? (JObject) v : null;
    }

    public JArray getArray(int index) {
        Object v = items.get(index);
        return v instanceof JArray ? (JArray) v : null;
    }
}
