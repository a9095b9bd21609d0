/*
 * Holds the settings of a date or timestamp format beside the name, width and alignment that come
 * from FormatSupport. It adds its own attributes to the empty DateFormat element that
 * FormatSupport writes, and reads them back from the same attribute map. Values are kept as
 * strings, an int and two booleans, with no check against each other.
 */
package com.qualara.datamodel;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A named date (or timestamp) format. */
public class DateFormat extends FormatSupport {

    protected String formatType;
    protected int decimalPlaces;
    protected String separator;
    protected boolean twoDigitYear;
    protected boolean namesLocal;
    /** The name of the time format used for the time part of timestamps. */
    protected String timeFormat;

    public String getFormatType() {
        return formatType;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getSeparator() {
        return separator;
    }

    public boolean isTwoDigitYear() {
        return twoDigitYear;
    }

    public boolean isNamesLocal() {
        return namesLocal;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    @Override
    String element() {
        return "DateFormat";
    }

    @Override
    void writeAttributes(XMLStreamWriter w) throws XMLStreamException {
        // FormatSupport.write calls this right after the shared attributes, while the empty
        // element is still current, so all attributes land on the one DateFormat element.
        Xml.attr(w, "formatType", formatType);
        Xml.attr(w, "decimalPlaces", decimalPlaces);
        Xml.attr(w, "separator", separator);
        Xml.attr(w, "twoDigitYear", twoDigitYear);
        Xml.attr(w, "namesLocal", namesLocal);
        Xml.attr(w, "timeFormat", timeFormat);
    }

    @Override
    void readAttributes(Map<String, String> a) {
        formatType = a.get("formatType");
        // Read with 0 handed to Xml.toInt, the same value an int field starts at.
        decimalPlaces = Xml.toInt(a.get("decimalPlaces"), 0);
        separator = a.get("separator");
        twoDigitYear = Xml.toBool(a.get("twoDigitYear"));
        namesLocal = Xml.toBool(a.get("namesLocal"));
        timeFormat = a.get("timeFormat");
    }
}
