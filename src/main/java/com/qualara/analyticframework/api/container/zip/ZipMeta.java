package com.qualara.analyticframework.api.container.zip;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.utilities.functional.Tuple2;

/**
 * Attributes as zip comments: the container's in the comment of the zip file, an entry's in the
 * comment of the zip entry, each written as properties text.
 */
final class ZipMeta {

    private ZipMeta() {
    }

    static String toComment(MetaData md) {
        if (md == null) {
            return null;
        }
        Properties p = new Properties();
        for (Tuple2<String, String> a : md) {
            if (a._2() != null) {
                p.setProperty(a._1(), a._2());
            }
        }
        StringWriter w = new StringWriter();
        try {
            p.store(w, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // drop the date line that Properties.store writes first
        String s = w.toString();
        return s.substring(s.indexOf('\n') + 1);
    }

    static MetaData fromComment(String comment) {
        Map<String, String> m = new TreeMap<String, String>();
        if (comment != null) {
            Properties p = new Properties();
            try {
                p.load(new StringReader(comment));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String k : p.stringPropertyNames()) {
                m.put(k, p.getProperty(k));
            }
        }
        return new MetaData(m);
    }
}
