/*
 * A JSON object whose fields keep the order they were put in; JsonDeflater fills it through the
 * package-private put, and the typed getters convert any Number, so 1.9 read with getInt gives 1.
 */
package com.qualara.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed JSON object. A getter gives null for a missing field or one of another kind (getString
 * gives the JSON text of a nested object or array).
 */
public class JObject {

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    /**
     * A repeated name replaces the earlier value but keeps the position of its first entry.
     */
    void put(String name, Object value) {
        fields.put(name, value);
    }

    public Iterable<String> getFields() {
        return fields.keySet();
    }

    /**
     * True also for a field whose JSON value is null, where get gives null just as it does for a
     * missing field.
     */
    public boolean has(String name) {
        return fields.containsKey(name);
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getString(String name) {
        return JArray.asString(fields.get(name));
    }

    public Double getDouble(String name) {
        Object v = fields.get(name);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    public Integer getInt(String name) {
        Object v = fields.get(name);
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    public Long getLong(String name) {
        Object v = fields.get(name);
        return v instanceof Number ? ((Number) v).longValue() : null;
    }

    public Boolean getBoolean(String name) {
        Object v = fields.get(name);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public JObject getObject(String name) {
        Object v = fields.get(name);
        return v instanceof JObject ? (JObject) v : null;
    }

    public JArray getArray(String name) {
        Object v = fields.get(name);
        return v instanceof JArray ? (JArray) v : null;
    }

    /** The JSON text of this object. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            // The length check leaves out the comma before the first entry, since only "{" is in
            // the builder then; a null value is written as null.
            sb.append(sb.length() > 1 ? "," : "").append(JsonWriter.quote(e.getKey())).append(':').append(JArray.toJson(e.getValue()));
        }
        return sb.append('}').toString();
    }
}
