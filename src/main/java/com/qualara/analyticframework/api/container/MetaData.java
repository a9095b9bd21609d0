package com.qualara.analyticframework.api.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.utilities.functional.Tuple2;

/** The attributes (name and text value) of a container or of a container entry. */
public class MetaData implements Iterable<Tuple2<String, String>> {

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public MetaData() {
    }

    public MetaData(Map<String, String> attributes) {
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    @SafeVarargs
    public MetaData(Tuple2<String, String>... attributes) {
        for (Tuple2<String, String> a : attributes) {
            this.attributes.put(a._1(), a._2());
        }
    }

    /** The attributes of base, overridden by those of extra (either may be null). */
    public MetaData(MetaData base, MetaData extra) {
        if (base != null) {
            attributes.putAll(base.attributes);
        }
        if (extra != null) {
            attributes.putAll(extra.attributes);
        }
    }

    /** The value of the attribute, or null. */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public Iterator<Tuple2<String, String>> iterator() {
        List<Tuple2<String, String>> l = new ArrayList<Tuple2<String, String>>();
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            l.add(new Tuple2<String, String>(e.getKey(), e.getValue()));
        }
        return l.iterator();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
