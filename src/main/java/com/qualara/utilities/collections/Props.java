package com.qualara.utilities.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties that may hold several values per key (e.g. the properties of a graph vertex); built
 * once with a {@link Builder}, then unchanged. Iterating gives the keys.
 */
public final class Props implements Iterable<String> {

    private final Map<String, List<String>> values;

    private Props(Map<String, List<String>> values) {
        this.values = values;
    }

    /** The first value of the key, or null. */
    public String getFirstValue(String key) {
        List<String> l = values.get(key);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** All values of the key, in the order they were set; empty if none. */
    public List<String> getValues(String key) {
        List<String> l = values.get(key);
        return l == null ? Collections.<String>emptyList() : Collections.unmodifiableList(l);
    }

    @Override
    public Iterator<String> iterator() {
        return Collections.unmodifiableSet(values.keySet()).iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Props && values.equals(((Props) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static class Builder {

        private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

        /** Adds a value to the key (earlier values of the key are kept). */
        public Builder set(String key, String value) {
            List<String> l = values.get(key);
            if (l == null) {
                l = new ArrayList<String>();
                values.put(key, l);
            }
            l.add(value);
            return this;
        }

        public Props build() {
            Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> e : values.entrySet()) {
                copy.put(e.getKey(), new ArrayList<String>(e.getValue()));
            }
            return new Props(copy);
        }
    }
}
