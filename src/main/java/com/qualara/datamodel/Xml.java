package com.qualara.datamodel;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Small StAX helpers shared by the data-model classes. */
final class Xml {

    private Xml() {
    }

    /** Writes an attribute unless its value is null. */
    static void attr(XMLStreamWriter w, String name, Object value) throws XMLStreamException {
        if (value != null) {
            w.writeAttribute(name, value instanceof Enum ? ((Enum<?>) value).name().toLowerCase(java.util.Locale.ROOT) : value.toString());
        }
    }

    /** The attributes of the element the reader stands on. */
    static Map<String, String> attrs(XMLStreamReader r) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < r.getAttributeCount(); i++) {
            m.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        }
        return m;
    }

    /**
     * Moves to the next child start element of the current element; returns false (standing on
     * the element's end) when there is none.
     */
    static boolean nextChild(XMLStreamReader r) throws XMLStreamException {
        while (r.hasNext()) {
            int e = r.next();
            if (e == XMLStreamConstants.START_ELEMENT) {
                return true;
            }
            if (e == XMLStreamConstants.END_ELEMENT) {
                return false;
            }
        }
        return false;
    }

    /** Skips the element the reader stands on, with its content. */
    static void skip(XMLStreamReader r) throws XMLStreamException {
        while (nextChild(r)) {
            skip(r);
        }
    }

    static int toInt(String s, int dflt) {
        return s == null ? dflt : Integer.parseInt(s);
    }

    static Integer toInteger(String s) {
        return s == null ? null : Integer.valueOf(s);
    }

    static boolean toBool(String s) {
        return Boolean.parseBoolean(s);
    }
}
