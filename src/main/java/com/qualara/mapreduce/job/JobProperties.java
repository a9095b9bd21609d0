package com.qualara.mapreduce.job;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text properties of a job.
 */
public class JobProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> props = new LinkedHashMap<String, String>();

    public String get(String key) {
        return props.get(key);
    }

    public String get(String key, String defaultValue) {
        String v = props.get(key);
        return v == null ? defaultValue : v;
    }

    public int getInt(String key, int defaultValue) {
        String v = props.get(key);
        return v == null ? defaultValue : Integer.parseInt(v.trim());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = props.get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    public void put(String key, Object value) {
        props.put(key, String.valueOf(value));
    }

    public void putAll(Map<String, String> values) {
        props.putAll(values);
    }
}
