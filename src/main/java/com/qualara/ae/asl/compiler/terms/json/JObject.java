/*
 * JSON object backed by a LinkedHashMap, so fields keep the order of their first insertion and
 * print in that order. JsonParser fills it through put. The typed getters read a field and check
 * its class, returning null instead of throwing when the class does not match.
 */
package com.qualara.ae.asl.compiler.terms.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; each getter gives null when the key is missing or holds another kind of value.
 */
public class JObject {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public JObject put(String name, Object value) {
        // A put on an existing name replaces the value in place; a stored null reads back as null,
        // the same as a missing key.
        fields.put(name, value);
        return this;
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getString(String name) {
        Object v = fields.get(name);
        return v instanceof String ? (String) v : null;
    }

    public JObject getObject(String name) {
        Object v = fields.get(name);
        return v instanceof JObject ? (JObject) v : null;
    }

    public Integer getInt(String name) {
        Object v = fields.get(name);
        // Any Number is accepted and narrowed by intValue, so a stored 2.9 gives 2.
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    public Boolean getBoolean(String name) {
        Object v = fields.get(name);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public JArray getArray(String name) {
        Object v = fields.get(name);
        return v instanceof JArray ? (JArray) v : null;
    }

    public Iterable<String> getFields() {
        return fields.keySet();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            // sb.length() > 1 only after the first field, since "{" alone has length 1. Keys also
            // go through toJson, so quotes in names are escaped.
            sb.append(sb.length() > 1 ? ", " : "").append(JValue.toJson(e.getKey())).append(": ").append(JValue.toJson(e.getValue()));
        }
        return sb.append("}").toString();
    }
}
