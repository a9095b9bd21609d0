/*
 * Adds the hexadecimal flag to the empty StringFormat element that FormatSupport writes, and reads
 * it back from the attribute map. It is the only setting beyond the shared name, width and
 * alignment.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A named string format. */
public class StringFormat extends FormatSupport {

    protected boolean hexadecimal;

    public boolean isHexadecimal() {
        return hexadecimal;
    }

    @Override
    String element() {
        return "StringFormat";
    }

    @Override
    void writeAttributes(XMLStreamWriter w) throws XMLStreamException {
        Xml.attr(w, "hexadecimal", hexadecimal);
    }

    @Override
    void readAttributes(Map<String, String> a) {
        hexadecimal = Xml.toBool(a.get("hexadecimal"));
    }
}
