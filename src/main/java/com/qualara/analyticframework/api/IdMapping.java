package com.qualara.analyticframework.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Items by the id of the stream component they belong to. */
public class IdMapping<T> {

    private final Map<String, T> items = new LinkedHashMap<String, T>();

    public IdMapping() {
    }

    public IdMapping(Map<String, T> items) {
        this.items.putAll(items);
    }

    public IdMapping(String id, T item) {
        mapId(id, item);
    }

    /** A copy of other (empty if other is null). */
    public IdMapping(IdMapping<T> other) {
        if (other != null) {
            items.putAll(other.items);
        }
    }

    protected void mapId(String id, T item) {
        items.put(id, item);
    }

    /** The item of that id, or null. */
    public T getItem(String id) {
        return items.get(id);
    }

    public Set<String> getIdsSet() {
        return items.keySet();
    }

    public Collection<T> getItems() {
        return items.values();
    }
}
