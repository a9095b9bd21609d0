/*
 * Holds a time format's kind, decimal places, separator and padding flag. They are written as
 * attributes on the empty TimeFormat element that FormatSupport starts, and read back from its
 * attribute map.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A named time format. */
public class TimeFormat extends FormatSupport {

    protected String formatType;
    protected int decimalPlaces;
    protected String separator;
    protected boolean paddedHMS;

    public String getFormatType() {
        return formatType;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getSeparator() {
        return separator;
    }

    public boolean isPaddedHMS() {
        return paddedHMS;
    }

    @Override
    String element() {
        return "TimeFormat";
    }

    @Override
    void writeAttributes(XMLStreamWriter w) throws XMLStreamException {
        Xml.attr(w, "formatType", formatType);
        Xml.attr(w, "decimalPlaces", decimalPlaces);
        Xml.attr(w, "separator", separator);
        Xml.attr(w, "paddedHMS", paddedHMS);
    }

    @Override
    void readAttributes(Map<String, String> a) {
        // formatType and separator stay plain strings, so any text is accepted. decimalPlaces is
        // read with 0 handed to Xml.toInt.
        formatType = a.get("formatType");
        decimalPlaces = Xml.toInt(a.get("decimalPlaces"), 0);
        separator = a.get("separator");
        paddedHMS = Xml.toBool(a.get("paddedHMS"));
    }
}
